package oracle.spatial.ws.connectionpool;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

/**
 * A pool whose calls all run as one fixed application user, whatever users the call names.
 */
public class ConnectionPoolFixedAppUser extends ConnectionPool
{
  String appUser;

  ConnectionPoolFixedAppUser(String jndiName, String handlerName, String appUser)
  {
    super(jndiName, handlerName);
    this.appUser = appUser;
  }

  public OracleConnection getUserConnection(String[] userNames, String spatialKey)
    throws SQLException
  {
    return super.getUserConnection(new String[] { appUser }, spatialKey);
  }
}
