package oracle.spatial.ws.connectionpool;

import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * Makes the pool of a handler from its WSConfig.xml element: a ConnectionPoolFixedAppUser when the
 * element names a Fixed_app_user, otherwise a ConnectionPool.
 */
public class ConnectionPoolFactory
{
  public static ConnectionPool getConnectionPool(String jndiName, String handlerName,
                                                 XMLElement cfgElem)
  {
    Node appUser = null;
    try
    {
      appUser = cfgElem.selectSingleNode("Fixed_app_user/text()", (NSResolver)null);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Invalid configuration of handler " + handlerName, e);
    }
    if (appUser != null)
      return new ConnectionPoolFixedAppUser(jndiName, handlerName, appUser.getNodeValue().trim());
    return new ConnectionPool(jndiName, handlerName);
  }
}
