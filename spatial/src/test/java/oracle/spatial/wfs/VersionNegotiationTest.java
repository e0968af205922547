/*
 * Tests VersionNegotiation.negotiateVersion for a server that supports 1.0.0 and 1.1.0, given a
 * GetCapabilitiesRequest with a version parameter and an optional AcceptVersions list.
 */
package oracle.spatial.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class VersionNegotiationTest
{
  static final ArrayList SUPPORTED = new ArrayList(Arrays.asList("1.0.0", "1.1.0"));

  static String negotiate(String version, String... accept) throws WFSException
  {
    GetCapabilitiesRequest request = new GetCapabilitiesRequest();
    request.setVersion(version);
    request.setAcceptVersions(new ArrayList(Arrays.asList(accept)));
    return VersionNegotiation.negotiateVersion(SUPPORTED, request, new WFSRequest());
  }

  @Test
  public void versionParameter() throws WFSException
  {
    assertEquals("1.0.0", negotiate("1.0.0"));
    // With no version, the highest supported version is chosen. A version above the range gives
    // the highest, one below gives the lowest, and 1.0.5 falls back to the next lower supported
    // version, 1.0.0.
    assertEquals("1.1.0", negotiate(null));
    assertEquals("1.1.0", negotiate("2.0.0"));
    assertEquals("1.0.0", negotiate("0.9.0"));
    assertEquals("1.0.0", negotiate("1.0.5"));
  }

  @Test
  public void acceptVersionsTakeTheFirstSupported() throws WFSException
  {
    // AcceptVersions overrides the version parameter, and the first listed supported entry wins
    // even when a later one is higher. If no entry is supported, the result is WFS-1050.
    assertEquals("1.0.0", negotiate("1.1.0", "2.0.0", "1.0.0", "1.1.0"));
    try
    {
      negotiate(null, "2.0.0", "0.1.0");
      fail("no accepted version is supported");
    }
    catch (WFSException e)
    {
      assertEquals("WFS-1050", e.getCode());
    }
  }
}
