package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;

/**
 * The document that a DescribeFeatureType answer is built in.
 */
public class DescribeFeatureResponse
{
  XMLDocument xmlDocument = new XMLDocument();

  public XMLDocument getXMLDocument()
  {
    return xmlDocument;
  }
}
