// Stand-in for the vendor XML parser's element: a Xerces element with XPath selection.
package oracle.xml.parser.v2;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNode, NSResolver
{
  XMLElement(CoreDocumentImpl doc, String name)
  {
    super(doc, name);
  }

  XMLElement(CoreDocumentImpl doc, String nsUri, String qualifiedName)
  {
    super(doc, nsUri, qualifiedName);
  }

  XMLElement(CoreDocumentImpl doc, String nsUri, String qualifiedName, String localName)
  {
    super(doc, nsUri, qualifiedName, localName);
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)getOwnerDocument();
  }

  public String resolveNamespacePrefix(String prefix)
  {
    return lookupNamespaceURI(prefix);
  }

  public NodeList selectNodes(String xpath, NSResolver resolver) throws XSLException
  {
    return (NodeList)evaluate(xpath, resolver, XPathConstants.NODESET);
  }

  public Node selectSingleNode(String xpath, NSResolver resolver) throws XSLException
  {
    return (Node)evaluate(xpath, resolver, XPathConstants.NODE);
  }

  private Object evaluate(String expr, NSResolver resolver, javax.xml.namespace.QName type) throws XSLException
  {
    final NSResolver r = resolver == null ? this : resolver;
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        String uri = r.resolveNamespacePrefix(prefix);
        return uri == null ? "" : uri;
      }
      public String getPrefix(String uri) { return null; }
      public Iterator getPrefixes(String uri) { return null; }
    });
    try {
      return xpath.evaluate(expr, this, type);
    } catch (XPathExpressionException e) {
      throw new XSLException(expr, e);
    }
  }
}
