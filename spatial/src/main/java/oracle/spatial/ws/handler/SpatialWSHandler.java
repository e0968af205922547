package oracle.spatial.ws.handler;

import java.rmi.RemoteException;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;

import org.w3c.dom.Element;

/**
 * A web service handler that the multiplexer routes requests to (registered from WSConfig.xml).
 */
public interface SpatialWSHandler
{
  boolean canHandle(Element reqElement);

  Element makeSpatialRequest(Element reqElement, ConnectionAuthenticator authenticator,
                             OracleConnection connection, Hashtable properties)
    throws RemoteException;

  String getName();

  String getVersion();

  String getConnectionJndiName();
}
