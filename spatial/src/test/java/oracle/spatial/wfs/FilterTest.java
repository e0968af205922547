/*
 * JUnit tests of the ogc:Filter translation. Each test wraps a filter fragment in an ogc:Filter
 * element that declares the ogc and gml prefixes, and GetFeatureProcess.translateFilter turns it
 * into a where clause plus bind values. CacheManager.selectRows runs that clause against Roads,
 * and the test compares the ROAD_IDs it returns as one string. WFS metadata is loaded once per
 * class, before any test uses the shared connection and manager.
 */
package oracle.spatial.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.DOMParser;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ogc:Filter translation, run against the sample Roads (1 Main Street, 2 Harbour Road, 3 Hill Lane). */
public class FilterTest
{
  /**
   * The feature type key is the namespace URI and the type name joined by "<", and the same key
   * goes to both translateFilter and selectRows.
   */
  static final String ROADS = "http://www.example.com/myns<Roads";
  static Connection conn;
  static CacheManager manager = new CacheManager();

  @BeforeClass
  public static void load() throws Exception
  {
    // The connection passes no properties and needs a reachable local database named filtertest
    // that holds the sample roads.
    conn = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521:filtertest", null);
    manager.loadWFSMetaData(conn, false);
  }

  static String ids(String filterBody) throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.parse(new StringReader("<ogc:Filter xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\">"
                                  + filterBody + "</ogc:Filter>"));
    WFSRequest input = new WFSRequest();
    ArrayList binds = new ArrayList();
    // translateFilter appends the values for the clause's placeholders to binds, and selectRows
    // receives that same list.
    String where = GetFeatureProcess.translateFilter(input, parser.getDocument().getDocumentElement(), ROADS, manager, binds);
    ArrayList rows = manager.selectRows(conn, ROADS, "t.ROAD_ID", where, binds);
    String ids = "";
    for (int i = 0; i < rows.size(); i++)
      ids += ((CacheItem)((Hashtable)rows.get(i)).get("ROAD_ID")).getContent().toString().replaceAll("\\.0*$", "");
    return ids;
  }

  static String compare(String op, String property, String literal)
  {
    return "<ogc:" + op + "><ogc:PropertyName>" + property + "</ogc:PropertyName><ogc:Literal>" + literal
      + "</ogc:Literal></ogc:" + op + ">";
  }

  @Test
  public void featureIds() throws Exception
  {
    // A feature id is accepted with the type prefix ("Roads.1") or bare ("3"), and gml:id works
    // through GmlObjectId.
    assertEquals("13", ids("<ogc:FeatureId fid=\"Roads.1\"/><ogc:FeatureId fid=\"3\"/>"));
    assertEquals("2", ids("<ogc:GmlObjectId gml:id=\"Roads.2\"/>"));
  }

  @Test
  public void comparisons() throws Exception
  {
    assertEquals("1", ids(compare("PropertyIsEqualTo", "myns:NAME", "Main Street")));
    // A property may be named bare, with a namespace prefix, or as a type/property path. Taken
    // together, these assertions imply LANES equals 2 for road 1, is above 2 (and at most 4) for
    // road 2, and is below 2 for road 3.
    assertEquals("23", ids(compare("PropertyIsNotEqualTo", "Roads/LANES", "2")));
    assertEquals("3", ids(compare("PropertyIsLessThan", "LANES", "2")));
    assertEquals("2", ids(compare("PropertyIsGreaterThan", "LANES", "2")));
    assertEquals("13", ids(compare("PropertyIsLessThanOrEqualTo", "LANES", "2")));
    assertEquals("12", ids(compare("PropertyIsGreaterThanOrEqualTo", "LANES", "2")));
    assertEquals("12", ids("<ogc:PropertyIsBetween><ogc:PropertyName>LANES</ogc:PropertyName><ogc:LowerBoundary>"
                           + "<ogc:Literal>2</ogc:Literal></ogc:LowerBoundary><ogc:UpperBoundary><ogc:Literal>4</ogc:Literal>"
                           + "</ogc:UpperBoundary></ogc:PropertyIsBetween>"));
    assertEquals("", ids("<ogc:PropertyIsNull><ogc:PropertyName>NAME</ogc:PropertyName></ogc:PropertyIsNull>"));
  }

  @Test
  public void likeWithWildcardsAndEscape() throws Exception
  {
    String like = "<ogc:PropertyIsLike wildCard=\"*\" singleChar=\"#\" escapeChar=\"!\"><ogc:PropertyName>NAME</ogc:PropertyName>"
      + "<ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLike>";
    // Here * matches any run, # matches one character and ! makes the next character literal. So
    // "*a*n*" matches Main Street and Hill Lane but not Harbour Road, and "Main!*" needs a literal
    // asterisk. "Main%" finds nothing, which shows that SQL's % is not treated as a wildcard.
    assertEquals("13", ids(String.format(like, "*a*n*")));
    assertEquals("3", ids(String.format(like, "H#ll*")));
    assertEquals("", ids(String.format(like, "Main!*")));
    assertEquals("", ids(String.format(like, "Main%")));
  }

  @Test
  public void logicalOperatorsAndBbox() throws Exception
  {
    String bbox = "<ogc:BBOX><ogc:PropertyName>GEOM</ogc:PropertyName><gml:Envelope><gml:lowerCorner>0 0</gml:lowerCorner>"
      + "<gml:upperCorner>35 35</gml:upperCorner></gml:Envelope></ogc:BBOX>";
    // The envelope from (0,0) to (35,35) catches roads 1 and 2. The And result shows road 2 has 3
    // or more lanes, and the Or result shows road 3 has exactly 1.
    assertEquals("12", ids(bbox));
    assertEquals("1", ids("<ogc:And>" + bbox + compare("PropertyIsLessThan", "LANES", "3") + "</ogc:And>"));
    assertEquals("123", ids("<ogc:Or>" + bbox + compare("PropertyIsEqualTo", "LANES", "1") + "</ogc:Or>"));
    assertEquals("3", ids("<ogc:Not>" + bbox + "</ogc:Not>"));
  }

  @Test
  public void unknownPropertyIsAWfsException() throws Exception
  {
    try
    {
      ids(compare("PropertyIsEqualTo", "COLOUR", "red"));
      fail("unknown property");
    }
    catch (WFSException e)
    {
      assertEquals("WFS-1051", e.getCode());
    }
  }
}
