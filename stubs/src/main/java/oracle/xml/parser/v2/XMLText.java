// Stand-in for the vendor XML parser's text node (a Xerces text node that prints itself).
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode
{
  XMLText(CoreDocumentImpl doc, String data)
  {
    super(doc, data);
  }
}
