// Stand-in for the database driver's callable statement type (PL/SQL blocks, see driver.PlsqlCall).
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
}
