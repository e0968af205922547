/*
 * Posts GetFeature requests to xmlwfsservlet and checks the returned collections by counting and
 * searching their text. It covers Roads and Parks filtered by bounding box, a comparison and
 * maxFeatures. It covers Building filtered by feature id, property paths, Or, Not and Between, and
 * by a literal that contains quote characters. It also covers the exception codes for an unknown
 * type or property. CacheSyncTest reuses getFeature.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GetFeature over the XML POST interface. */
public class GetFeatureTest
{
  /**
   * These declare the four prefixes the request bodies use; the root element must declare them
   * because query fragments are pasted in as plain text.
   */
  static final String NS = "xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:ogc=\"http://www.opengis.net/ogc\""
    + " xmlns:gml=\"http://www.opengis.net/gml\" xmlns:myns=\"http://www.example.com/myns\"";

  static String getFeature(String version, String query) throws Exception
  {
    // The query is wrapped in a GetFeature root with service and version attributes, so it must be
    // well-formed XML that uses only NS's prefixes.
    return WebApp.post("xmlwfsservlet", "<wfs:GetFeature " + NS + " service=\"WFS\" version=\"" + version + "\">"
                       + query + "</wfs:GetFeature>");
  }

  static int count(String answer, String what)
  {
    // Counts occurrences by splitting. The -1 limit keeps trailing empty pieces, so "a<x>b<x>"
    // split on "<x>" gives three pieces and a count of 2. what is a regular expression, so any
    // metacharacters in it are not matched literally.
    return answer.split(what, -1).length - 1;
  }

  @Test
  public void relationalTypeWithBboxAndComparison() throws Exception
  {
    // The test expects exactly one road, Roads.2, to pass both the box 0,0 to 35,35 and LANES > 2.
    String answer = getFeature("1.0.0", "<wfs:Query typeName=\"myns:Roads\"><ogc:Filter><ogc:And><ogc:BBOX>"
      + "<ogc:PropertyName>GEOM</ogc:PropertyName><gml:Box><gml:coordinates>0,0 35,35</gml:coordinates></gml:Box></ogc:BBOX>"
      + "<ogc:PropertyIsGreaterThan><ogc:PropertyName>LANES</ogc:PropertyName><ogc:Literal>2</ogc:Literal>"
      + "</ogc:PropertyIsGreaterThan></ogc:And></ogc:Filter></wfs:Query>");
    assertTrue(answer, answer.startsWith("<wfs:FeatureCollection"));
    assertEquals(answer, 1, count(answer, "<gml:featureMember>"));
    // Under 1.0.0, features carry fid and GML 2 coordinates.
    assertTrue(answer, answer.contains("<myns:Roads fid=\"Roads.2\"><myns:ROAD_ID>2</myns:ROAD_ID>"));
    assertTrue(answer, answer.contains("<gml:LineString srsName=\"EPSG:4326\"><gml:coordinates>20,20 30,25</gml:coordinates>"));

    // Under 1.1.0, Parks uses gml:id and GML 3 geometry, with the envelope given as lowerCorner
    // and upperCorner.
    String gml3 = getFeature("1.1.0", "<wfs:Query typeName=\"myns:Parks\"><ogc:PropertyName>GEOM</ogc:PropertyName></wfs:Query>");
    assertEquals(gml3, 2, count(gml3, "<gml:featureMember>"));
    assertTrue(gml3, gml3.contains("<myns:Parks gml:id=\"Parks.1\"><myns:GEOM><gml:Polygon srsName=\"EPSG:4326\"><gml:exterior>"));
    assertTrue(gml3, gml3.contains("<gml:lowerCorner>0.0 0.0</gml:lowerCorner><gml:upperCorner>52.0 52.0</gml:upperCorner>"));

    // This request has no version attribute; maxFeatures=1 must cut Roads to one member.
    assertEquals(1, count(WebApp.post("xmlwfsservlet", "<wfs:GetFeature " + NS + " maxFeatures=\"1\"><wfs:Query typeName=\"myns:Roads\"/></wfs:GetFeature>"), "<gml:featureMember>"));
  }

  @Test
  public void documentBasedTypeByFeatureId() throws Exception
  {
    String answer = getFeature("1.0.0", "<wfs:Query typeName=\"myns:Building\"><ogc:Filter><ogc:FeatureId fid=\"Building.B2\"/>"
      + "</ogc:Filter></wfs:Query>");
    assertEquals(answer, 1, count(answer, "<gml:featureMember>"));
    assertTrue(answer, answer.contains("<myns:Name>Library</myns:Name>"));
  }

  @Test
  public void documentBasedTypeByPropertyPath() throws Exception
  {
    String floors = getFeature("1.0.0", "<wfs:Query typeName=\"myns:Building\">"
      + TransactionTest.filter("myns:Floors", "GreaterThan", "2") + "</wfs:Query>");
    assertTrue(floors, floors.contains("<myns:Name>Town Hall</myns:Name>") && !floors.contains("Library"));
    // replaceAll strips the ogc:Filter tags from the helper's result so its comparison can sit
    // inside ogc:Or. The test expects only Library, as Name = Library or Floors outside 1 to 10.
    String orNot = getFeature("1.0.0", "<wfs:Query typeName=\"myns:Building\"><ogc:Filter><ogc:Or>"
      + TransactionTest.filter("myns:Building/myns:Name", "EqualTo", "Library").replaceAll("</?ogc:Filter>", "")
      + "<ogc:Not><ogc:PropertyIsBetween><ogc:PropertyName>myns:Floors</ogc:PropertyName><ogc:LowerBoundary><ogc:Literal>1"
      + "</ogc:Literal></ogc:LowerBoundary><ogc:UpperBoundary><ogc:Literal>10</ogc:Literal></ogc:UpperBoundary>"
      + "</ogc:PropertyIsBetween></ogc:Not></ogc:Or></ogc:Filter></wfs:Query>");
    assertTrue(orNot, orNot.contains("<myns:Name>Library</myns:Name>") && !orNot.contains("Town Hall"));
    // The literal contains quote characters; the expected empty collection shows it is compared as
    // one value and does not widen the filter.
    String quoted = getFeature("1.0.0", "<wfs:Query typeName=\"myns:Building\">"
      + TransactionTest.filter("myns:Name", "EqualTo", "Town' or '1'='1") + "</wfs:Query>");
    assertTrue(quoted, quoted.startsWith("<wfs:FeatureCollection") && !quoted.contains("featureMember"));
  }

  @Test
  public void unknownTypeOrPropertyIsAWfsException() throws Exception
  {
    // An unknown type must answer WFS-1021; an unknown property of a known type must answer
    // WFS-1051.
    assertTrue(getFeature("1.0.0", "<wfs:Query typeName=\"myns:Rivers\"/>").contains("code=\"WFS-1021\""));
    assertTrue(getFeature("1.0.0", "<wfs:Query typeName=\"myns:Roads\"><ogc:PropertyName>COLOUR</ogc:PropertyName></wfs:Query>")
               .contains("code=\"WFS-1051\""));
  }
}
