// Stand-in for the vendor schema processor's per-namespace schema node: its top-level elements.
package oracle.xml.parser.schema;

public class XMLSchemaNode
{
  final String targetNS;
  final XSDElement[] elements;

  XMLSchemaNode(String targetNS, XSDElement[] elements)
  {
    this.targetNS = targetNS;
    this.elements = elements;
  }

  public XSDElement[] getElementSet()
  {
    return elements;
  }
}
