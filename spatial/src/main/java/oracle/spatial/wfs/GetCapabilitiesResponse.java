package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;

/**
 * The capabilities document and the version it was negotiated for.
 */
public class GetCapabilitiesResponse
{
  XMLDocument xmlDocument;
  String version;

  public void setXMLDocument(XMLDocument xmlDocument)
  {
    this.xmlDocument = xmlDocument;
  }

  public XMLDocument getXMLDocument()
  {
    return xmlDocument;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }
}
