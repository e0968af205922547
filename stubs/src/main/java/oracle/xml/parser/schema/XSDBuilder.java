// Stand-in for the vendor schema processor: reads the target namespace and top-level element
// declarations of the given schema document; imports and URLs are never fetched.
package oracle.xml.parser.schema;

import java.net.URL;
import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDBuilder
{
  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  public XMLSchema build(XMLDocument doc, URL base)
  {
    Element root = doc.getDocumentElement();
    ArrayList elements = new ArrayList();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && XSD_NS.equals(n.getNamespaceURI())
          && "element".equals(n.getLocalName()))
        elements.add(new XSDElement(((Element)n).getAttribute("name")));
    return new XMLSchema(new XMLSchemaNode(root.getAttribute("targetNamespace"),
                         (XSDElement[])elements.toArray(new XSDElement[0])));
  }
}
