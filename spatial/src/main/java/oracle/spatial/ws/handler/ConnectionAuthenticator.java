package oracle.spatial.ws.handler;

/**
 * The users that a handler call runs as.
 */
public interface ConnectionAuthenticator
{
  String[] getUserNames();
}
