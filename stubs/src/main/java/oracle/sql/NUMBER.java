// Stand-in for the database driver's number value.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum
{
  private final BigDecimal value;

  public NUMBER(String value)
  {
    this.value = new BigDecimal(value.trim());
  }

  public String stringValue() throws java.sql.SQLException
  {
    return value.toPlainString();
  }
}
