// Stand-in for the database driver's opaque value, here the text of an XMLType column.
package oracle.sql;

public class OPAQUE extends Datum
{
  private final String value;

  public OPAQUE(String value)
  {
    this.value = value;
  }

  public String stringValue()
  {
    return value;
  }
}
