// Stand-in for the vendor XML parser's document: a Xerces DOM whose nodes are this package's.
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public Element createElement(String name)
  {
    return new XMLElement(this, name);
  }

  public Element createElementNS(String nsUri, String qualifiedName)
  {
    return new XMLElement(this, nsUri, qualifiedName);
  }

  public Element createElementNS(String nsUri, String qualifiedName, String localName)
  {
    return new XMLElement(this, nsUri, qualifiedName, localName);
  }

  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  public Node cloneNode(boolean deep)
  {
    XMLDocument copy = new XMLDocument();
    cloneNode(copy, deep);
    return copy;
  }

  public XMLDocument getDocument()
  {
    return this;
  }

  /**
   * This only records the encoding: print's default Transformer does not apply it, whereas the
   * vendor document prints in it.
   */
  public void setEncoding(String encoding)
  {
    setXmlEncoding(encoding);
  }

  public void print(PrintWriter pw) throws java.io.IOException
  {
    XMLNode.write(this, new StreamResult(pw));
    pw.flush();
  }
}
