// Stand-in for the vendor XML parser's node type: a DOM node that prints itself as XML.
package oracle.xml.parser.v2;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public interface XMLNode extends Node
{
  default void print(OutputStream os) throws java.io.IOException
  {
    write(this, new StreamResult(os));
    os.flush();
  }

  static void write(Node node, StreamResult out) throws java.io.IOException
  {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      if (node.getNodeType() != Node.DOCUMENT_NODE)
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(node), out);
    } catch (javax.xml.transform.TransformerException e) {
      throw new java.io.IOException(e);
    }
  }

  static String toString(Node node) throws java.io.IOException
  {
    Writer w = new StringWriter();
    write(node, new StreamResult(w));
    return w.toString();
  }
}
