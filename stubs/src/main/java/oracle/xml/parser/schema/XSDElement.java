// Stand-in for the vendor schema processor's element declaration.
package oracle.xml.parser.schema;

public class XSDElement
{
  private final String name;

  XSDElement(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
