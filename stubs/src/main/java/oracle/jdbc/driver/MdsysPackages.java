// Stand-in for the database server's MDSYS packages, geometry constructor and existsNode: Java
// functions that sql/mdsys_packages.sql registers in the stand-in database.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.spatial.geometry.JGeometry;
import oracle.xdb.XMLType;

import org.w3c.dom.NodeList;

public class MdsysPackages
{
  /** SDO_GEOMETRY(gtype, srid, elemInfo array, ordinate array). */
  public static JGeometry sdoGeometry(int gtype, int srid, Integer[] elemInfo, Double[] ordinates)
  {
    int[] info = new int[elemInfo.length];
    for (int i = 0; i < info.length; i++)
      info[i] = elemInfo[i].intValue();
    double[] ords = new double[ordinates.length];
    for (int i = 0; i < ords.length; i++)
      ords[i] = ordinates[i].doubleValue();
    return new JGeometry(gtype, srid, info, ords);
  }

  /** SDO_WFS_PROCESS.isRowIdIn: 1 when the row id is in the list, else 0. */
  public static int isRowIdIn(String rowId, String[] rowIds)
  {
    for (int i = 0; rowIds != null && i < rowIds.length; i++)
      if (rowIds[i].equals(rowId))
        return 1;
    return 0;
  }

  /** SDO_FILTER(geometry, window): 'TRUE' when their MBRs meet in x and y, else 'FALSE'. */
  public static String sdoFilter(JGeometry geom, JGeometry window)
  {
    if (geom == null || window == null)
      return "FALSE";
    double[] g = geom.getMBR();
    double[] w = window.getMBR();
    int gd = geom.getDimensions(), wd = window.getDimensions();
    boolean meets = g[0] <= w[wd] && g[gd] >= w[0] && g[1] <= w[wd + 1] && g[gd + 1] >= w[1];
    return meets ? "TRUE" : "FALSE";
  }

  /**
   * existsNode(document, xpath, namespace declarations 'xmlns:p="uri" ...'): 1 when the XPath
   * selects a node of the document, else 0.
   */
  public static int existsNode(String xml, String xpath, String nsDecls) throws SQLException
  {
    if (xml == null)
      return 0;
    Map<String, String> uris = new HashMap<String, String>();
    Matcher decl = Pattern.compile("xmlns:([\\w.-]+)=\"([^\"]*)\"").matcher(nsDecls == null ? "" : nsDecls);
    while (decl.find())
      uris.put(decl.group(1), decl.group(2));
    XPath xp = XPathFactory.newInstance().newXPath();
    xp.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) { return uris.getOrDefault(prefix, XMLConstants.NULL_NS_URI); }
      public String getPrefix(String uri) { return null; }
      public Iterator<String> getPrefixes(String uri) { return null; }
    });
    try {
      NodeList nodes = (NodeList)xp.evaluate(xpath, new XMLType(null, xml).getDocument(), XPathConstants.NODESET);
      return nodes.getLength() > 0 ? 1 : 0;
    } catch (XPathExpressionException e) {
      throw new SQLException("existsNode: " + e.getMessage(), e);
    }
  }

  /** SDO_WFS_LOCK.queryTokenSessionMap: the session that holds the lock token, or null. */
  public static String queryTokenSessionMap(Connection conn, String lockId) throws SQLException
  {
    ResultSet rs = run(conn, "select sessionId from MDSYS.WFS_LockTokens$ where lockId = ?", lockId).executeQuery();
    return rs.next() ? rs.getString(1) : null;
  }

  /** SDO_WFS_LOCK.transferTokenById: this session takes the live lock token; an error if none. */
  public static void transferTokenById(Connection conn, String lockId) throws SQLException
  {
    PreparedStatement ps = run(conn, "update MDSYS.WFS_LockTokens$ set sessionId = SESSION_ID()"
                               + " where lockId = ? and expiry > ?", lockId, new Timestamp(System.currentTimeMillis()));
    if (ps.executeUpdate() == 0)
      throw new SQLException("Unknown or expired lock: " + lockId);
  }

  /** SDO_WFS_LOCK.updateTokenSessionMap: the lock token goes back to that session. */
  public static void updateTokenSessionMap(Connection conn, String lockId, String sessionId) throws SQLException
  {
    run(conn, "update MDSYS.WFS_LockTokens$ set sessionId = ? where lockId = ?", sessionId, lockId).executeUpdate();
  }

  /** SDO_WFS_LOCK.deleteTokenSessionMap: drops the lock token and releases its rows. */
  public static void deleteTokenSessionMap(Connection conn, String lockId) throws SQLException
  {
    run(conn, "delete from MDSYS.WFS_LockedRows$ where lockId = ?", lockId).executeUpdate();
    run(conn, "delete from MDSYS.WFS_LockTokens$ where lockId = ?", lockId).executeUpdate();
  }

  /**
   * SDO_WFS_PROCESS.preProcessInsert: stores a document-based feature in its table (owner.table,
   * key column from the feature type's metadata) and returns its fid, the document's gml:id or,
   * without one, the next number.
   */
  public static String preProcessInsert(Connection conn, String xml, Object idPaths, Object spatialCols,
                                        Object spatialPaths, Object srsInfo, Object arrPaths, Object arrSrsInfo,
                                        String nsUrl, String name, Integer featureTypeId, String owner,
                                        String table, String srsNs, String isGml3, Object srids, Object arrSrids)
    throws SQLException
  {
    ResultSet rs = run(conn, "select primaryKeyCols from MDSYS.WFS_FeatureType$ where featureTypeId = ?",
                       featureTypeId).executeQuery();
    rs.next();
    String keyCol = oracle.spatial.util.Util.checkSQLName(rs.getString(1), 30);
    String qualified = oracle.spatial.util.Util.checkSQLName(owner + "." + table, 61);
    String fid = new XMLType(conn, xml).getDocument().getDocumentElement()
      .getAttributeNS("http://www.opengis.net/gml", "id");
    if (fid.length() == 0) {
      rs = conn.createStatement().executeQuery("select count(*) + 1 from " + qualified);
      rs.next();
      fid = rs.getString(1);
    }
    run(conn, "insert into " + qualified + " (" + keyCol + ", DATACOL) values (?, ?)", fid, xml).executeUpdate();
    return fid;
  }

  static PreparedStatement run(Connection conn, String sql, Object... values) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
      ps.setObject(i + 1, values[i]);
    return ps;
  }
}
