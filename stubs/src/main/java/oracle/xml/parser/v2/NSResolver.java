// Stand-in for the vendor XML parser's namespace prefix resolver used by XPath selections.
package oracle.xml.parser.v2;

public interface NSResolver
{
  String resolveNamespacePrefix(String prefix);
}
