// Stand-in for the database driver's result set type, with its XMLType and row id getters.
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.OPAQUE;
import oracle.sql.ROWID;

public interface OracleResultSet extends ResultSet
{
  OPAQUE getOPAQUE(int column) throws SQLException;

  ROWID getROWID(int column) throws SQLException;
}
