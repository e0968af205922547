// Stand-in for the database's XMLType: an XML value bound to and read from the database as text.
package oracle.xdb;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.OPAQUE;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

public class XMLType
{
  private final String text;

  /**
   * The connection is ignored in this stub; the database's XMLType is created through it.
   */
  public XMLType(Connection conn, String text)
  {
    this.text = text;
  }

  public static XMLType createXML(OPAQUE value)
  {
    return new XMLType(null, value.stringValue());
  }

  public String getStringVal()
  {
    return text;
  }

  public XMLDocument getDocument() throws SQLException
  {
    try {
      DOMParser parser = new DOMParser();
      parser.parse(new StringReader(text));
      return parser.getDocument();
    } catch (Exception e) {
      throw new SQLException("XMLType: " + e.getMessage(), e);
    }
  }

  public String toString()
  {
    return text;
  }
}
