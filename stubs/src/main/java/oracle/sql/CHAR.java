// Stand-in for the database driver's character value.
package oracle.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CHAR extends Datum
{
  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

  private final String value;

  /**
   * The charset is ignored here; the driver's CHAR encodes the text in it.
   */
  public CHAR(String value, Charset charset)
  {
    this.value = value;
  }

  public String getString() throws java.sql.SQLException
  {
    return value;
  }

  public String stringValue() throws java.sql.SQLException
  {
    return value;
  }
}
