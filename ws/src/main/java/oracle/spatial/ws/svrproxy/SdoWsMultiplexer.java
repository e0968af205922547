/*
 * Routes incoming spatial web-service requests to pluggable handlers, each paired with its own
 * connection pool. A static block reads the handler list from the WSConfig file once, when the
 * class is initialized. It creates each named JavaClass by reflection and registers it with a pool
 * built from the same config element. invokeHandler then walks the registered handlers in config
 * order and gives the request to the first whose canHandle accepts it. It borrows a user
 * connection for that call and returns the handler's response element, or an SdoWsError response
 * when no handler accepts the request.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.connectionpool.ConnectionPool;
import oracle.spatial.ws.connectionpool.ConnectionPoolFactory;
import oracle.spatial.ws.connectionpool.ConnectionPoolFixedAppUser;
import oracle.spatial.ws.handler.ConnectionAuthenticatorImpl;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdoWsMultiplexer
{
    private static Logger logger = Logger.getLogger(SdoWsMultiplexer.class.getName());
    
    /**
     * With this call type, invokeHandler opens the pooled connection with the caller's own user
     * names, unchanged.
     */
    protected static final int AUTHENTICATED_SOAP_CALL = 1;
    
    /**
     * With this call type, invokeHandler replaces the caller's user names with the matched
     * handler's anonymous XML user.
     */
    protected static final int ANONYMOUS_XML_CALL = 3;
    
    /**
     * Binds a handler to the pool its requests draw connections from, plus the user name that
     * anonymous XML calls connect as; every field is final, so an instance does not change once
     * built.
     */
    private static class HandlerWithConnectionPool {    
        
        private final SpatialWSHandler m_handler;
        private final ConnectionPool m_pool;
        private final String m_anonymousXmlUserName;
        
        protected HandlerWithConnectionPool (SpatialWSHandler handler, XMLElement cpElem, ConnectionPool pool) {            
            m_handler = handler;
            m_pool = pool;
            try {
                // Fixed-app-user pools get no anonymous user, so getAnonymousXmlUser returns null
                // for them. For other pools, any failure reading Anonymous_xml_user is rethrown as
                // RuntimeException, and this handler alone is not registered.
                if(!(m_pool instanceof ConnectionPoolFixedAppUser)) {
                    // If the handler's config element has no Anonymous_xml_user child, the node is
                    // null, getNodeValue fails and the constructor throws.
                    XMLNode anonymousXmlUserNameNode = (XMLNode)cpElem.selectSingleNode("Anonymous_xml_user/text()", 
                        (NSResolver)null);
                    m_anonymousXmlUserName = anonymousXmlUserNameNode.getNodeValue().trim();
                    logger.info("Found anonymous XML user "+m_anonymousXmlUserName);
                } else {
                    m_anonymousXmlUserName = null;
                    logger.info("Anonymous SOAP/XML users not required for fixed app user.");
                }
            } catch (Exception e) { logger.error(e.getMessage()); e.printStackTrace(); throw new RuntimeException(e); }
        }
        
        protected final SpatialWSHandler getHandler() { return m_handler; }
        protected final ConnectionPool getConnectionPool() { return m_pool; }
        protected final String getAnonymousXmlUser() { return m_anonymousXmlUserName; }
        
        
    }

    /**
     * Builds the pool from the handler's JNDI name, its name and its config element, then
     * registers the pair.
     */
    private static void registerHandler (SpatialWSHandler handler, XMLElement cpElem) { 
        ConnectionPool p = ConnectionPoolFactory.getConnectionPool(handler.getConnectionJndiName(), handler.getName(), cpElem);
        registerHandler(handler, cpElem, p);
    }
    private static void registerHandler (SpatialWSHandler handler, XMLElement cpElem, ConnectionPool pool) { 
        handlers.add(new HandlerWithConnectionPool(handler, cpElem, pool));
    }

    /**
     * Declared ahead of the static block because static initializers run in text order, and the
     * block adds to this list, so it must already exist. Entries are only added through
     * registerHandler, which only the static block reaches.
     */
    private static Vector<HandlerWithConnectionPool> handlers = new Vector<HandlerWithConnectionPool>();
    
    static {
        Document cfgDoc;
        try {
            // If the config cannot be read or parsed, the outer catch leaves the list empty, and
            // every later request gets the not-recognized error.
            cfgDoc = WSProperties.parseConfigFile(WSProperties.getPath());
            XMLElement rootNode = (XMLElement)cfgDoc.getDocumentElement();
            // Each child element of Handlers is one handler config; its element name is used only
            // in log messages.
            NodeList handlerNodes = rootNode.selectNodes("/WSConfig/Handlers/*", (NSResolver)null);
            for(int i=0; i < handlerNodes.getLength(); i++) {
                Node handlerCfgElem = handlerNodes.item(i);
                String cfgName = handlerCfgElem.getNodeName();
                logger.info("Found Handler config (WSConfig.xml) for "+cfgName);
                SpatialWSHandler handler = createHandler(cfgName, (XMLElement)handlerCfgElem);
                // A handler that cannot be created is skipped; createHandler has already logged
                // why.
                if (handler==null)
                    continue;
                // One handler whose pool or user cannot be set up does not keep the others out.
                try {
                    registerHandler(handler, (XMLElement)handlerCfgElem);
                } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Creates an instance of the class named in the JavaClass child and returns null at the first
     * step that fails: missing element, unknown class, not a SpatialWSHandler, no public
     * no-argument constructor, or a constructor that throws. Each step logs its own reason.
     */
    private static SpatialWSHandler createHandler (String cfgName, XMLElement handlerCfgElem) {
        String className = null;
        try {
            XMLNode classNode = (XMLNode)handlerCfgElem.selectSingleNode("JavaClass/text()", (NSResolver)null);
            className = classNode.getNodeValue().trim();
        } catch (Exception e) {
            logger.error("Could not find class name for handler "+cfgName);
            return null;
        }
        Class handlerClass = null;
        try {
            handlerClass = Class.forName(className);
        } catch (Exception e) {
            logger.error("Could not find class "+className);
            return null;
        }
        if(!SpatialWSHandler.class.isAssignableFrom(handlerClass)) {
            logger.error("Class "+className+" is not a subclass of "+SpatialWSHandler.class.getName()+".");
            return null;
        }
        Constructor constr = null;
        try {
            constr = handlerClass.getConstructor();
        } catch (Exception e) {
            logger.error("Could not find constructor for class "+className);
            return null;       
        }
        SpatialWSHandler handler = null;
        try {
            handler = (SpatialWSHandler)(constr.newInstance());
        } catch (Exception e) {
            logger.error("Could not instantiate class "+className);
            return null;
        }
        return handler;
    }
          
    
    /**
     * If two handlers accept the same request, it always goes to the one registered first. The
     * user names chosen in the switch pick the pooled connection and are also wrapped in the
     * ConnectionAuthenticatorImpl passed to the handler.
     */
    protected static Element invokeHandler(Element request, 
                                           int soapOrXml, // AUTHENTICATED_SOAP_CALL or ANONYMOUS_XML_CALL 
                                           String[] providedUserNames,
                                           String providedSpatialKey,
                                           Hashtable properties) throws RemoteException, SQLException {
        String[] userNames = providedUserNames;
        Iterator iter = handlers.iterator();
        boolean foundHandler = false;
        while(iter.hasNext()) {
            // This is set as soon as any handler exists, so after the loop it only tells an empty
            // list apart from a list where no handler matched.
            foundHandler = true;
            HandlerWithConnectionPool hwp = (HandlerWithConnectionPool)(iter.next());
            if (hwp.getHandler().canHandle(request)) {
                switch(soapOrXml) {
                    case AUTHENTICATED_SOAP_CALL: // keep what we have
                        break;
                    case ANONYMOUS_XML_CALL:   // use anonymous user for pool
                        // Example: if a pool's Anonymous_xml_user is WSUSER, the array becomes {
                        // WSUSER } whatever the caller passed; for a fixed-app-user pool it
                        // becomes { null }.
                        userNames = new String[] { hwp.getAnonymousXmlUser() };
                        break;
                    // An unknown call type is only logged, and the caller's names are kept.
                    default:
                        logger.error("authentication type of call = "+soapOrXml);
                }
                for(int i=0; i < userNames.length; i++)
                    if (userNames[i]!=null)
                        logger.info("Set user "+userNames[i]);
                OracleConnection conn = hwp.getConnectionPool().getUserConnection(userNames, providedSpatialKey);
                Element resp;
                try {
                    resp = hwp.getHandler().makeSpatialRequest(request, new ConnectionAuthenticatorImpl(userNames), conn, properties);
                } finally {
                    // Returns the connection to the pool even when the handler throws, so a failed
                    // request does not keep a pooled connection.
                    hwp.getConnectionPool().relinquishUserConnection(conn);
                }
                return resp;
            }
        }
        if (foundHandler)
            logger.error("This request was not recognized.");
        else 
            logger.error("No handlers in system.");
        return generateError("This request was not recognized.");
    }
   
    /**
     * Puts the message inside an SdoResponse document and parses it back into a DOM element. The
     * message is inserted as raw text; if parsing fails, the error is logged and null is returned.
     */
    protected static Element generateError(String errMsg) {
        try {
            DOMParser p= new DOMParser();
            byte[] errmsg_bytes = (
                "<mdsys:SdoResponse\n"+
                "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n"+
                "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"+
                "  <mdsys:SdoResponseHeader/>\n"+
                "  <mdsys:SdoResponseBody>" + 
                "<mdsys:SdoWsError>" + 
                errMsg + "</mdsys:SdoWsError>" + 
                "</mdsys:SdoResponseBody>\n"+
                "</mdsys:SdoResponse>\n"
            ).getBytes();
            ByteArrayInputStream in_err = new ByteArrayInputStream(errmsg_bytes);
            p.parse(in_err);
            return p.getDocument().getDocumentElement();
        } catch (Exception e) { logger.error(e); return null; } 
        
    } 
}
