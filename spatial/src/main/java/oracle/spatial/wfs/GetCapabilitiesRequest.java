/*
 * A mutable holder for the version inputs of GetCapabilities. acceptVersions starts as an empty
 * list, so its getter returns null only if the setter was given null.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * GetCapabilities input: the VERSION parameter (1.0.0) and the AcceptVersions list (1.1.0).
 */
public class GetCapabilitiesRequest
{
  ArrayList acceptVersions = new ArrayList();
  String version;

  public void setAcceptVersions(ArrayList acceptVersions)
  {
    this.acceptVersions = acceptVersions;
  }

  public ArrayList getAcceptVersions()
  {
    return acceptVersions;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getVersion()
  {
    return version;
  }
}
