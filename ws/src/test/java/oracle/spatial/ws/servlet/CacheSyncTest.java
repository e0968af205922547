/*
 * Checks that the running service picks up changes made directly in its database. One connection
 * rewrites a feature type's description, the capabilities template and a road row, and records the
 * type and the row in the two change tables. The test then polls GetCapabilities and road 2's
 * GetFeature answer every 200 ms for up to 15 seconds. Finally it asserts the new texts and that
 * both change tables were emptied.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;

import org.junit.Test;

/** Changes written to the change tables reach the answers within the sync interval. */
public class CacheSyncTest
{
  /**
   * Returns the first column of the first row, for single-value count queries; an empty result
   * makes getInt throw.
   */
  static int count(Connection conn, String sql) throws Exception
  {
    ResultSet rs = conn.createStatement().executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }

  /** Road 2 as GetFeature answers it, its content from the row cache. */
  static String road2() throws Exception
  {
    return GetFeatureTest.getFeature("1.0.0", "<wfs:Query typeName=\"myns:Roads\"><ogc:Filter>"
                                     + "<ogc:FeatureId fid=\"Roads.2\"/></ogc:Filter></wfs:Query>");
  }

  @Test
  public void changedMetadataTemplateAndRowsShowInTheNextAnswer() throws Exception
  {
    String caps = "wfsservlet?REQUEST=GetCapabilities&SERVICE=WFS&VERSION=1.0.0";
    // Precondition: the old title is still served, so the later check proves a change.
    assertTrue(WebApp.get(caps).contains("<Title>Roads</Title>"));
    Connection conn = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521:wfs", null);
    try
    {
      conn.createStatement().executeUpdate("update MDSYS.WFS_FeatureType$ set featureDesc ="
        + " replace(featureDesc, '<Title>Roads</Title>', '<Title>Streets</Title>') where featureTypeId = 1");
      conn.createStatement().executeUpdate("insert into MDSYS.WFS_featureTableMDUpdated$"
        + " (featureTypeNSUrl, featureTypeName) values ('http://www.example.com/myns', 'Roads')");
      // sysdate + 1 puts the template's update timestamp one day past the database's current time.
      conn.createStatement().executeUpdate("update MDSYS.WFS_CapabilitiesInfo$ set capabilitiesInfoTmpl ="
        + " replace(capabilitiesInfoTmpl, 'Sample Web Feature Service', 'Renamed Service'),"
        + " lastCapabilityInfoUpdTS = sysdate + 1 where wfs_version = '1.0.0'");
      conn.createStatement().executeUpdate("update ROADS set NAME = 'Harbour Avenue' where ROAD_ID = 2");
      // The row list holds road 2's rowid as text, built with ARRAY and CAST.
      conn.createStatement().executeUpdate("insert into MDSYS.WFS_featureTableUpdated$"
        + " (featureTypeNsUrl, featureTypeName, rowList) select 'http://www.example.com/myns', 'Roads',"
        + " ARRAY[CAST(rowid AS VARCHAR)] from ROADS where ROAD_ID = 2");
      long end = System.currentTimeMillis() + 15000;
      String answer = WebApp.get(caps);
      // The loop stops at the deadline or once all four changes show. Because && short-circuits,
      // road 2 is fetched and the table counted only after the capabilities carry both new texts.
      while (System.currentTimeMillis() < end && !(answer.contains("Streets") && answer.contains("Renamed")
             && road2().contains("Harbour Avenue") && count(conn, "select count(*) from MDSYS.WFS_featureTableUpdated$") == 0))
      {
        Thread.sleep(200);
        answer = WebApp.get(caps);
      }
      // These asserts run even after a timeout, so a change that never arrives fails here with the
      // last answer as the message.
      assertTrue(answer, answer.contains("<Title>Streets</Title>"));
      assertTrue(answer, answer.contains("Renamed Service"));
      assertTrue(road2().contains("<myns:NAME>Harbour Avenue</myns:NAME>"));
      // The metadata change table is not in the loop condition, so only this assert checks it.
      assertEquals(0, count(conn, "select count(*) from MDSYS.WFS_featureTableMDUpdated$"));
      assertEquals(0, count(conn, "select count(*) from MDSYS.WFS_featureTableUpdated$"));
    }
    finally
    {
      conn.close();
    }
  }
}
