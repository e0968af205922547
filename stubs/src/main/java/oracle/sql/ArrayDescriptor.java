// Stand-in for the database driver's collection type descriptor.
package oracle.sql;

import java.sql.Connection;

public class ArrayDescriptor
{
  private final String typeName;

  private ArrayDescriptor(String typeName)
  {
    this.typeName = typeName;
  }

  /**
   * The connection is ignored and the name is never checked here, unlike the driver, which looks
   * the type up through it.
   */
  public static ArrayDescriptor createDescriptor(String typeName, Connection conn)
  {
    return new ArrayDescriptor(typeName);
  }

  public String getName()
  {
    return typeName;
  }
}
