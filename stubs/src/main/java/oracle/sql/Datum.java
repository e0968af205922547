// Stand-in for the database driver's SQL value base class.
package oracle.sql;

import java.sql.SQLException;

public abstract class Datum
{
  public abstract String stringValue() throws SQLException;

  public String toString()
  {
    try {
      return stringValue();
    } catch (SQLException e) {
      return super.toString();
    }
  }
}
