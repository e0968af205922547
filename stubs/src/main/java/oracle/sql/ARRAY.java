// Stand-in for the database driver's collection value; bound to the stand-in database as an array.
package oracle.sql;

import java.sql.Connection;

public class ARRAY
{
  private final ArrayDescriptor descriptor;
  private final Datum[] elements;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Datum[] elements)
  {
    this.descriptor = descriptor;
    this.elements = elements;
  }

  public Datum[] getOracleArray()
  {
    return elements;
  }

  public int length()
  {
    return elements.length;
  }

  public Object[] toJdbc() throws java.sql.SQLException
  {
    Object[] values = new Object[elements.length];
    for (int i = 0; i < values.length; i++)
      values[i] = elements[i] == null ? null : elements[i].stringValue();
    return values;
  }
}
