package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;

/**
 * The connections of one handler, taken from the JNDI data source of that handler and given back
 * after each call. The data source does the pooling.
 */
public class ConnectionPool
{
  static Logger logger = Logger.getLogger("oracle.spatial.ws.connectionpool.ConnectionPool");

  String jndiName;
  String handlerName;
  DataSource dataSource;

  ConnectionPool(String jndiName, String handlerName)
  {
    this.jndiName = jndiName;
    this.handlerName = handlerName;
  }

  synchronized DataSource getDataSource() throws SQLException
  {
    try
    {
      if (dataSource == null)
        dataSource = (DataSource)(new InitialContext()).lookup(jndiName);
      return dataSource;
    }
    catch (NamingException e)
    {
      throw new SQLException("No data source " + jndiName + " for handler " + handlerName, e);
    }
  }

  /** A connection for the call of these users; the spatial key is not used by this pool. */
  public OracleConnection getUserConnection(String[] userNames, String spatialKey)
    throws SQLException
  {
    logger.finest("connection of " + handlerName + " for " + (userNames == null ? null : String.join(",", userNames)));
    return (OracleConnection)getDataSource().getConnection();
  }

  public void relinquishUserConnection(OracleConnection conn) throws SQLException
  {
    if (conn != null)
      conn.close();
  }
}
