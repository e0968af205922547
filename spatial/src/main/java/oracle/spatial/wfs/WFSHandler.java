/*
 * Serves WFS requests for a generic spatial web-service handler interface. canHandle accepts six
 * WFS operation elements in the WFS namespace. makeSpatialRequest finds the cache named by
 * WFS_CACHE_ID, or loads it through an admin connection looked up by JNDI, and then passes the
 * request, both connections and the cache to WFSProcessor.
 */
package oracle.spatial.wfs;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheManager;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class WFSHandler implements SpatialWSHandler 
{
    static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSHandler");

	    /**
	     * Every exception raised inside the body, whether from the JNDI lookup, cache loading or
	     * request processing, is logged and turned into a null return instead of being thrown.
	     */
	    public Element makeSpatialRequest(Element reqElement,
			                                  ConnectionAuthenticator authenticator,
			 																	OracleConnection connection,
																				Hashtable properties)
      throws RemoteException 
    {
        logger.finest("Enter function makeSpatialRequest(...)");

				try
				{	  
					//Get cache ID
					String cacheId = WSProperties.getProperty("WFS_CACHE_ID");
					logger.finest("cache ID is " + cacheId);

					//Get Admin connection name from properties
					String adminConnName = WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
					OracleConnection adminConnection = null;
					 
					String servURIPrefix = (String)properties.get("SERVICE_URI_PREFIX");
					String getbaseURI = (String)properties.get("WFS_GET_URI_PATTERN");
					String postbaseURI = (String)properties.get("SERVICE_URI_PATTERN");
		  		logger.finest("urlPrefix : " + servURIPrefix);
		  		logger.finest("getbaseURI : " + getbaseURI);
		  		logger.finest("postbaseURI: " + postbaseURI);

					//  Get cache associated with the cache ID
					CacheManager cacheManager = CacheLoader.getCache(cacheId);
        
   		 		// The first request for a cache id looks up the DataSource named by
   		 		// WFS_ADMIN_CONN_NAME and loads the cache with a new connection from it. Later
   		 		// requests reuse the connection CacheLoader keeps for that id.
   		 		if (cacheManager == null)
					{
						//get admin connection pool       
						InitialContext ctx   = new InitialContext();
	  				DataSource    ds    = (DataSource) ctx.lookup(adminConnName);
				 		adminConnection     = (OracleConnection) ds.getConnection();
	        
  	  				CacheLoader.load(cacheId, adminConnection);
						cacheManager = CacheLoader.getCache(cacheId);  
        			}  
				 	else
				 	{
	  				adminConnection = (OracleConnection) CacheLoader.getCacheConnection(cacheId);
				 	}        
	
		  		// The three URI patterns from properties are passed through unchanged.
		  		return (WFSProcessor.processWFSRequest((XMLElement)reqElement, 
          																	connection, 
		  																adminConnection,
              															cacheManager, 
              															servURIPrefix, 
              															getbaseURI, 
              															postbaseURI));

			}
		 	catch (Exception err)
		 	{ 
				logger.error(err);
				return null;
	 		}
		}

      public boolean canHandle(Element reqElement) 
	{
	  // The local name is checked first and the namespace second. Writing the namespace test with
	  // the constant first makes a null namespace URI return false.
	  if (!(reqElement.getLocalName().equals("GetFeature")) &&
	      !(reqElement.getLocalName().equals("GetFeatureWithLock")) &&
	      !(reqElement.getLocalName().equals("DescribeFeatureType")) &&
	      !(reqElement.getLocalName().equals("LockFeature")) &&
	      !(reqElement.getLocalName().equals("GetCapabilities")) && 
	      !(reqElement.getLocalName().equals("Transaction")))
	    return false;
	  if (!("http://www.opengis.net/wfs".equals(reqElement.getNamespaceURI())))
	    return false;
	  return true;
	}

      /**
       * This returns a constant name.
       */
      public String getName()
	{
	    return "WFS";
	}

     public String getVersion()
	{
	    return "1.0";
	}

        /**
         * This returns a constant JNDI data source name; nothing in this class reads it.
         */
        public String getConnectionJndiName()
		{
		    return "jdbc/WfsProxyConnectionCoreDS";
		}

}
