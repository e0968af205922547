// Stand-in for the database driver's row address value (the stand-in database's row id).
package oracle.sql;

public class ROWID extends Datum
{
  private final String value;

  public ROWID(String value)
  {
    this.value = value;
  }

  public String stringValue() throws java.sql.SQLException
  {
    return value;
  }
}
