package oracle.spatial.wfs;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.DataException;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Entry point of the WFS operations: parses a request element, runs it and answers its response
 * element; also the error messages and the helpers the operations share.
 */
public class WFSProcessor
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

  static final String TRANSACTION_ISSUE = "Transaction: Insert, Update, Delete and lock release (job J10)";
  static final String LOCK_ISSUE = "LockFeature and GetFeatureWithLock (job J9)";

  static ResourceBundle messages;

  /** Loads the WFS-xxxx exception messages (WFSExceptionMessages.properties) once. */
  public static synchronized void loadExceptionMessageBundle()
  {
    if (messages == null)
      messages = ResourceBundle.getBundle("oracle.spatial.wfs.WFSExceptionMessages");
  }

  /** The message of a WFS-xxxx code, or the code itself when the bundle has none. */
  public static String getExceptionCode(String code)
  {
    loadExceptionMessageBundle();
    return messages.containsKey(code) ? messages.getString(code) : code;
  }

  public static void throwWFSException(WFSRequest request, String code, Throwable cause)
    throws WFSException
  {
    if (cause != null)
      logger.error(cause.toString());
    throw new WFSException(code, "", getExceptionCode(code), cause);
  }

  public static String convertXMLToString(XMLDocument doc) throws IOException
  {
    return XMLNode.toString(doc);
  }

  // Whitespace-only text nodes and comments don't count as content
  public static boolean isNotWSNode(Node node)
  {
    return GetCapabilitiesProcess10.isNotWSNode(node);
  }

  public static boolean canIgnoreNode(Node node)
  {
    return !isNotWSNode(node);
  }

  public static Node getFirstNonWSChildNode(Node node)
  {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (isNotWSNode(child))
        return child;
    return null;
  }

  public static Element processWFSRequest(XMLElement request, OracleConnection conn,
                                          OracleConnection adminConn, CacheManager manager,
                                          String servURIPrefix, String getBaseURI,
                                          String postBaseURI)
  {
    throw new UnsupportedOperationException("XML POST interface: routing, capabilities and describe (jobs J6, J7, J11)");
  }

  public static void lockRowsById(boolean isLockRequest, Node filter, Connection conn,
                                  WFSRequest input, TransactionResponse response, boolean first,
                                  String ftNsName, ArrayList rootAttrs, UpdateRequest update,
                                  DeleteRequest delete, int expiry, ArrayList processedLockIds,
                                  Object lockRequest, Object lockResponse, String indexViewJoin,
                                  ArrayList indexInfo, boolean isIndexTableView)
    throws SQLException, DataException, CacheException
  {
    throw new UnsupportedOperationException(LOCK_ISSUE);
  }

  public static void lockRowsMT(Node filter, Connection conn, WFSRequest input,
                                TransactionResponse response, boolean first, ArrayList nsUrls,
                                ArrayList names, ArrayList rootAttrs)
    throws SQLException, DataException, CacheException
  {
    throw new UnsupportedOperationException(LOCK_ISSUE);
  }

  public static ArrayList getIdsToBeUnLocked(Node filter, Connection conn, WFSRequest input,
                                             UpdateRequest update, DeleteRequest delete,
                                             String ftNsName, ArrayList rootAttrs,
                                             String indexViewJoin, ArrayList indexInfo,
                                             boolean isIndexTableView)
    throws SQLException, DataException, CacheException
  {
    throw new UnsupportedOperationException(LOCK_ISSUE);
  }

  public static void unLockRows(Connection conn, WFSRequest input, String lockId, String ftNsName,
                                ArrayList tableLockInfo)
    throws SQLException, DataException, CacheException
  {
    throw new UnsupportedOperationException(LOCK_ISSUE);
  }

  public static void unLockRowsMT(Node filter, Connection conn, WFSRequest input, String lockId,
                                  ArrayList nsUrls, ArrayList names, ArrayList rootAttrs)
    throws SQLException, DataException, CacheException
  {
    throw new UnsupportedOperationException(LOCK_ISSUE);
  }

  public static void processDelete(Connection conn, String lockId, DeleteRequest request,
                                   WFSRequest input, TransactionResponse response, int index,
                                   ArrayList metaDataList, ArrayList deleteList)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processDeleteMT(Connection conn, String lockId, DeleteRequest request,
                                     WFSRequest input, TransactionResponse response, int index,
                                     ArrayList metaDataList)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static String[] sortFeatureTypes(ArrayList ftNsNames)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static ArrayList getDBOperationMetadataFeatureTypes(ArrayList metaDataList)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static ArrayList getFtKeyColName(String ftNsName, WFSRequest input)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void rollbackTxn(Connection conn, WFSRequest input, TransactionRequest request,
                                 TransactionResponse response, String sessionId, Exception e)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static boolean isTagTypeArray(String tagName, ArrayList typeList, boolean isInsert,
                                       WFSRequest input)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processSimpleNode(Connection conn, Hashtable attrMap, String attrName,
                                       Node node, ArrayList typeList, WFSRequest input,
                                       boolean isInsert, boolean isGml3)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processArrayNode(Connection conn, Hashtable attrMap, String attrName,
                                      Node node, ArrayList typeList, WFSRequest input,
                                      boolean isInsert, boolean isGml3)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processComplexNode(Connection conn, Hashtable attrMap, String attrName,
                                        Node node, ArrayList typeList, WFSRequest input,
                                        boolean isInsert, boolean isGml3)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processFeatureTypeSimpleTagAttrs(Connection conn, Hashtable attrMap,
                                                      Node feature, Node node, WFSRequest input,
                                                      boolean isGml3)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static void processFeatureTypeAttrs(Connection conn, Hashtable attrMap, Node feature,
                                             WFSRequest input, boolean isGml3)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static String populateBindParams(ArrayList bindList, String tableName, Connection conn,
                                          Hashtable attrMap, ArrayList keyCols, Object[] result)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static String getFidStrVal(String ftNsName, Connection conn, String sql, ArrayList binds,
                                    WFSRequest input)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static ArrayList processIdPaths(ArrayList paths)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static ArrayList processSpatialPaths(ArrayList paths)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static ArrayList processSpatialArrPaths(XMLDocument doc, ArrayList paths)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static Object convertArrayListToStringList(ArrayList list, Connection conn)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static Object convertArrayListToStringListList(ArrayList list, Connection conn)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }

  public static Object convertArrayListToSDONUMLIST(ArrayList list, Connection conn)
  {
    throw new UnsupportedOperationException(TRANSACTION_ISSUE);
  }
}
