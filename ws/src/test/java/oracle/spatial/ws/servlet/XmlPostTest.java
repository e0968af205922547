/*
 * Posts GetCapabilities, DescribeFeatureType and an unrecognized request to the XML servlet and
 * checks each answer by its text. Every request declares its own namespaces in its root start tag.
 * Refusals are checked by their exception code.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The XML POST interface. */
public class XmlPostTest
{
  /**
   * Declared in each request's root start tag, unlike the tests that go through LockTest.post.
   */
  static final String WFS = "xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:myns=\"http://www.example.com/myns\"";

  @Test
  public void getCapabilitiesAnswersTheAcceptedVersion() throws Exception
  {
    // AcceptVersions offers only 1.1.0, so the answer must use that version.
    String answer = WebApp.post("xmlwfsservlet", "<wfs:GetCapabilities " + WFS + " service=\"WFS\">"
      + "<ows:AcceptVersions xmlns:ows=\"http://www.opengis.net/ows\"><ows:Version>1.1.0</ows:Version>"
      + "</ows:AcceptVersions></wfs:GetCapabilities>");
    assertTrue(answer, answer.contains("version=\"1.1.0\""));
    assertTrue(answer, answer.contains("<Name>myns:Parks</Name>"));
    // The capabilities give the servlet's URL on this test server.
    assertTrue(answer, answer.contains(WebApp.base() + "xmlwfsservlet"));
    String refused = WebApp.post("xmlwfsservlet", "<wfs:GetCapabilities " + WFS + " service=\"WFS\">"
      + "<ows:AcceptVersions xmlns:ows=\"http://www.opengis.net/ows\"><ows:Version>3.0.0</ows:Version>"
      + "</ows:AcceptVersions></wfs:GetCapabilities>");
    // A version the service does not offer is refused with WFS-1050.
    assertTrue(refused, refused.contains("code=\"WFS-1050\""));
  }

  @Test
  public void describeFeatureTypeAnswersTheSchemaOfTheNamedTypes() throws Exception
  {
    // Two type names give a single schema in the myns namespace that holds both types.
    String answer = WebApp.post("xmlwfsservlet", "<wfs:DescribeFeatureType " + WFS + " service=\"WFS\" version=\"1.0.0\">"
      + "<wfs:TypeName>myns:Roads</wfs:TypeName><wfs:TypeName>myns:Building</wfs:TypeName></wfs:DescribeFeatureType>");
    assertTrue(answer, answer.contains("<xsd:schema"));
    assertTrue(answer, answer.contains("targetNamespace=\"http://www.example.com/myns\""));
    assertTrue(answer, answer.contains("name=\"LANES\""));
    // Geometry columns appear as gml:GeometryPropertyType.
    assertTrue(answer, answer.contains("type=\"gml:GeometryPropertyType\""));
    assertTrue(answer, answer.contains("<xsd:element name=\"Floors\""));
    // Types that were not named are left out.
    assertFalse(answer, answer.contains("Parks"));
  }

  @Test
  public void describeFeatureTypeRefusesUnknownTypesAndOtherFormats() throws Exception
  {
    String unknown = WebApp.post("xmlwfsservlet", "<wfs:DescribeFeatureType " + WFS + " version=\"1.1.0\">"
      + "<wfs:TypeName>myns:Nope</wfs:TypeName></wfs:DescribeFeatureType>");
    // An unknown type name is refused with WFS-1021.
    assertTrue(unknown, unknown.contains("code=\"WFS-1021\""));
    // Asks for the GML2 output format in a 1.1.0 request, which is refused with WFS-1019.
    String format = WebApp.post("xmlwfsservlet", "<wfs:DescribeFeatureType " + WFS + " version=\"1.1.0\" outputFormat=\"GML2\">"
      + "<wfs:TypeName>myns:Parks</wfs:TypeName></wfs:DescribeFeatureType>");
    assertTrue(format, format.contains("code=\"WFS-1019\""));
  }

  @Test
  public void routingAnswersSdoWsErrorAndRefusesGet() throws Exception
  {
    // A root element the servlet does not recognize is answered with an SdoWsError.
    String answer = WebApp.post("xmlwfsservlet", "<x:Unknown xmlns:x=\"urn:example\"/>");
    assertTrue(answer, answer.contains("<mdsys:SdoWsError>This request was not recognized.</mdsys:SdoWsError>"));
    // The XML servlet answers GET with this message rather than a service result.
    assertTrue(WebApp.get("xmlwfsservlet").contains("Get interface not supported"));
  }
}
