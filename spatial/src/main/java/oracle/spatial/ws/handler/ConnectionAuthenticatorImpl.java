package oracle.spatial.ws.handler;

/**
 * The users of one call, as the multiplexer resolved them.
 */
public class ConnectionAuthenticatorImpl implements ConnectionAuthenticator
{
  String[] userNames;

  public ConnectionAuthenticatorImpl(String[] userNames)
  {
    this.userNames = userNames;
  }

  public String[] getUserNames()
  {
    return userNames;
  }
}
