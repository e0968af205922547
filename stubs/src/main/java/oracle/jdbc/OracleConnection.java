// Stand-in for the database driver's connection type (a java.sql.Connection to the stand-in database).
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
