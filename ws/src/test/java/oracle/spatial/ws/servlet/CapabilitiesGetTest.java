/*
 * Sends GetCapabilities over HTTP GET and checks the answer text. It checks which feature types
 * each version lists, that the service URLs start with WebApp.base(), and that an unknown SERVICE
 * gives an exception report.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.DriverManager;
import java.util.Collections;

import org.junit.Test;

/** GetCapabilities over GET. */
public class CapabilitiesGetTest
{
  @Test
  public void listsTheFeatureTypesOfTheNegotiatedVersionWithThisServersUrls() throws Exception
  {
    String v10 = WebApp.get("wfsservlet?REQUEST=GetCapabilities&SERVICE=WFS&VERSION=1.0.0");
    assertTrue(v10, v10.contains("version=\"1.0.0\""));
    assertTrue(v10, v10.contains("<Name>myns:Roads</Name>"));
    // Each version lists only its own types: Roads under 1.0.0 and Parks under 1.1.0.
    assertFalse(v10, v10.contains("myns:Parks"));
    // No unfilled template placeholder may remain in the answer.
    assertFalse(v10, v10.contains("placeholder"));
    assertTrue(v10, v10.contains("<OnlineResource>" + WebApp.base() + "wfsservlet</OnlineResource>"));
    assertTrue(v10, v10.contains("<Post onlineResource=\"" + WebApp.base() + "xmlwfsservlet\"/>"));

    String v11 = WebApp.get("wfsservlet?REQUEST=GetCapabilities&SERVICE=WFS&VERSION=1.1.0");
    assertTrue(v11, v11.contains("version=\"1.1.0\""));
    assertTrue(v11, v11.contains("<Name>myns:Parks</Name>"));
    assertFalse(v11, v11.contains("myns:Roads"));
    assertTrue(v11, v11.contains("xlink:href=\"" + WebApp.base() + "wfsservlet\""));
    // The number of drivers DriverManager reports here must be the same after one more request.
    int drivers = Collections.list(DriverManager.getDrivers()).size();
    WebApp.get("wfsservlet?REQUEST=GetCapabilities&SERVICE=WFS&VERSION=1.0.0");
    assertEquals(drivers, Collections.list(DriverManager.getDrivers()).size());
  }

  @Test
  public void aServiceOtherThanWfsAnswersTheExceptionReport() throws Exception
  {
    // SERVICE=XYZ must give the WFS-1042 exception report instead of capabilities.
    String answer = WebApp.get("wfsservlet?REQUEST=GetCapabilities&SERVICE=XYZ&VERSION=1.0.0");
    assertTrue(answer, answer.contains("ServiceExceptionReport"));
    assertTrue(answer, answer.contains("code=\"WFS-1042\""));
  }
}
