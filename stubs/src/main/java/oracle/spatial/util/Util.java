// Stand-in for the spatial library's SQL name check: dotted identifiers of letters, digits, _ $ #.
package oracle.spatial.util;

import java.sql.SQLException;

public class Util
{
  public static String checkSQLName(String name, int maxLength) throws SQLException
  {
    if (name == null)
      throw new SQLException("Invalid SQL name: null");
    String[] parts = name.split("\\.", -1);
    for (int i = 0; i < parts.length; i++)
      if (parts[i].length() > maxLength || !parts[i].matches("[A-Za-z][A-Za-z0-9_$#]*"))
        throw new SQLException("Invalid SQL name: " + name);
    return name;
  }
}
