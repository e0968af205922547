// Stand-in for the vendor schema processor's built schema: one target namespace and its elements.
package oracle.xml.parser.schema;

import java.util.Hashtable;

public class XMLSchema
{
  private final XMLSchemaNode node;

  XMLSchema(XMLSchemaNode node)
  {
    this.node = node;
  }

  public String getSchemaTargetNS()
  {
    return node.targetNS;
  }

  public Hashtable getXMLSchemaNodeTable()
  {
    Hashtable table = new Hashtable();
    table.put(node.targetNS, node);
    return table;
  }

  public XMLSchema getSchemaByTargetNS(String ns)
  {
    return node.targetNS.equals(ns) ? this : null;
  }

  public XSDElement[] getElementSet()
  {
    return node.getElementSet();
  }
}
