// Stand-in for the spatial library's JDBC helpers: typed reads of array and BLOB columns.
package oracle.spatial.util;

import java.sql.Array;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.Datum;

public class JDBCUtil
{
  public static ARRAY safeCastARRAY(ResultSet rs, int column) throws SQLException
  {
    Array array = rs.getArray(column);
    if (array == null)
      return null;
    Object[] values = (Object[])array.getArray();
    Datum[] cells = new Datum[values.length];
    for (int i = 0; i < values.length; i++)
      cells[i] = values[i] == null ? null : new CHAR(values[i].toString(), CHAR.DEFAULT_CHARSET);
    return new ARRAY(ArrayDescriptor.createDescriptor(array.getBaseTypeName(), null), null, cells);
  }

  public static BLOB safeCastBLOB(ResultSet rs, int column) throws SQLException
  {
    Blob blob = rs.getBlob(column);
    return blob == null ? null : new BLOB(blob);
  }
}
