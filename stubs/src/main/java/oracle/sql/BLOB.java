// Stand-in for the database driver's binary large object.
package oracle.sql;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BLOB
{
  private final Blob blob;

  public BLOB(Blob blob)
  {
    this.blob = blob;
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return blob.getBinaryStream();
  }

  public long length() throws SQLException
  {
    return blob.length();
  }
}
