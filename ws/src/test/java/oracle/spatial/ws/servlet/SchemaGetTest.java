/*
 * Checks the schemas that the GET servlet builds for feature types and XMLType columns, and that
 * it serves the stored copy until a newer update time appears. The tests read the HTTP answer, the
 * cache the web app shares with the test JVM, and the WFS tables through a direct JDBC connection.
 * To tell a reused schema from a rebuilt one, a test plants a marker document in a cache entry. It
 * then moves the update time a day ahead, either in that cache entry or in the table.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;

/** The schemas of feature types and XMLType columns over GET. */
public class SchemaGetTest
{
  /**
   * Returns the first column of the first row of the query, and the finally block closes the
   * connection whether or not the read succeeds.
   */
  static Object stored(String sql) throws Exception
  {
    Connection conn = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521:wfs", null);
    try
    {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      rs.next();
      return rs.getObject(1);
    }
    finally
    {
      conn.close();
    }
  }

  static CacheManager cache() throws Exception
  {
    // Starts the web app first, so that "wfscache" exists before it is looked up.
    WebApp.base();
    return CacheLoader.getCache("wfscache");
  }

  static XMLDocument marker() throws Exception
  {
    DOMParser parser = new DOMParser();
    // An answer that holds <marker/> shows that the planted cache entry was served as it stands.
    parser.parse(new StringReader("<marker/>"));
    return parser.getDocument();
  }

  @Test
  public void featureTypeSchemas() throws Exception
  {
    String roads = WebApp.get("wfsservlet?featureTypeId=1");
    assertTrue(roads, roads.contains("<xsd:element name=\"Roads\""));
    assertTrue(roads, roads.contains("name=\"LANES\""));
    // The GET above has also stored the built schema in the feature type table.
    assertNotNull(stored("select describeFeatureType from MDSYS.WFS_FeatureType$ where featureTypeId = 1"));
    String building = WebApp.get("wfsservlet?featureTypeId=3");
    assertTrue(building, building.contains("name=\"Building\"") && !building.contains("Bridge"));
    // A comma-separated list answers the schema of every listed id and of no other type.
    String both = WebApp.get("wfsservlet?featureTypeId=3,4");
    assertTrue(both, both.contains("name=\"Building\"") && both.contains("name=\"Bridge\""));
    assertFalse(both, both.contains("Tunnel"));
  }

  @Test
  public void storedFeatureTypeSchemaIsReusedUntilTheTypeChanges() throws Exception
  {
    WebApp.get("wfsservlet?featureTypeId=1");
    // The cache key is the namespace URI, then '<', then the type name. The GET just before
    // ensures the entry is there.
    Hashtable ft = (Hashtable)cache().getFeatureTypeTable().get("http://www.example.com/myns<Roads");
    ft.put(CacheConstants.DESCRIBEFEATURETYPE, marker());
    assertTrue(WebApp.get("wfsservlet?featureTypeId=1").contains("<marker/>"));
    // An update time 86400000 ms (one day) ahead is later than the stored schema, so the next
    // request builds the schema again.
    ft.put(CacheConstants.LASTFEATUREUPDATETS, new Timestamp(System.currentTimeMillis() + 86400000L));
    String rebuilt = WebApp.get("wfsservlet?featureTypeId=1");
    assertTrue(rebuilt, rebuilt.contains("<xsd:element name=\"Roads\""));
  }

  @Test
  public void xmlTypeColumnSchemas() throws Exception
  {
    String column = WebApp.get("wfsservlet?xmlTypeId=1");
    assertTrue(column, column.contains("<xsd:element name=\"RoadInfo\""));
    String wrapper = WebApp.get("wfsservlet?xmlTypeWrapperId=1");
    assertTrue(wrapper, wrapper.contains("<xsd:element name=\"ft_1_INFO_DETAILS\""));
    assertTrue(wrapper, wrapper.contains("ref=\"tns:RoadInfo\""));
    // The wrapper imports the column schema by a URL on this server, so the base URL is part of
    // the expected text.
    assertTrue(wrapper, wrapper.contains("schemaLocation=\"" + WebApp.base() + "wfsservlet?xmlTypeId=1\""));
    assertNotNull(stored("select lastWrapperGenerateTS from MDSYS.WFS_FeatureTypeXMLCOLINFO$ where id = 1"));

    // XMLType entries are keyed by their integer id.
    Hashtable info = (Hashtable)cache().getXMLTypeInfoHt().get(Integer.valueOf(1));
    info.put(CacheConstants.XMLTYPEWRAPPERXSD, marker());
    assertTrue(WebApp.get("wfsservlet?xmlTypeWrapperId=1").contains("<marker/>"));
    Connection conn = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521:wfs", null);
    // This time the newer time, sysdate plus one day, goes into the table instead of the cache
    // entry, and the wrapper is still rebuilt.
    conn.createStatement().executeUpdate("update MDSYS.WFS_FeatureTypeXMLCOLINFO$ set lastUpdateTS = sysdate + 1 where id = 1");
    conn.close();
    assertTrue(WebApp.get("wfsservlet?xmlTypeWrapperId=1").contains("ft_1_INFO_DETAILS"));
  }

  @Test
  public void unknownOrNonNumericIdsAnswerTheExceptionReport() throws Exception
  {
    // Covers an unknown id, a non-numeric id, a list with one unknown id, and an unknown XMLType
    // id.
    String[] asks = { "featureTypeId=99", "featureTypeId=abc", "featureTypeId=1,99", "xmlTypeId=99" };
    for (int i = 0; i < asks.length; i++)
      assertTrue(asks[i], WebApp.get("wfsservlet?" + asks[i]).contains("ServiceExceptionReport"));
  }
}
