package oracle.spatial.wfs;

import oracle.spatial.ws.cache.CacheConstants;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Registration helpers of the WFS metadata.
 */
public class WFSAdmin
{
  static final String XSD_URL = DescribeFeatureTypeProcess.XSD_URL;

  /**
   * The wrapper XSD of an XMLType column: in the column schema's target namespace, it includes
   * the column XSD by its GET URL under dir (dir?xmlTypeId=id) and declares the element
   * wrapperColName holding the schema's root element.
   */
  public static XMLDocument registerXMLTypeColumn(XMLSchema schema, String rootElemName,
                                                  String targetNS, String wrapperColName,
                                                  String xmlTypeId, String dir)
  {
    XMLDocument doc = new XMLDocument();
    Element root = doc.createElementNS(XSD_URL, "xsd:schema");
    root.setAttribute("targetNamespace", targetNS);
    root.setAttributeNS(CacheConstants.XML_URL, "xmlns:tns", targetNS);
    root.setAttribute("elementFormDefault", "qualified");
    doc.appendChild(root);
    Element include = doc.createElementNS(XSD_URL, "xsd:include");
    include.setAttribute("schemaLocation", dir + "?xmlTypeId=" + xmlTypeId);
    root.appendChild(include);
    Element wrapper = doc.createElementNS(XSD_URL, "xsd:element");
    wrapper.setAttribute("name", wrapperColName);
    Element type = doc.createElementNS(XSD_URL, "xsd:complexType");
    Element sequence = doc.createElementNS(XSD_URL, "xsd:sequence");
    Element ref = doc.createElementNS(XSD_URL, "xsd:element");
    ref.setAttribute("ref", "tns:" + rootElemName);
    sequence.appendChild(ref);
    type.appendChild(sequence);
    wrapper.appendChild(type);
    root.appendChild(wrapper);
    return doc;
  }
}
