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
import oracle.spatial.ws.cache.CacheConstants;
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

  /**
   * Parses the request element into a WFSRequest, runs it and answers the response element; a
   * WFSException, or any other failure as WFS-1042, is answered as the exception report. The
   * capabilities and schemas are read over the admin connection, the features over conn.
   */
  public static Element processWFSRequest(XMLElement request, OracleConnection conn,
                                          OracleConnection adminConn, CacheManager manager,
                                          String servURIPrefix, String getBaseURI,
                                          String postBaseURI)
  {
    WFSRequest input = new WFSRequest();
    try
    {
      input.cacheManager = manager;
      input.getBaseURI = servURIPrefix + getBaseURI;
      input.postBaseURI = servURIPrefix + postBaseURI;
      input.version = request.getAttribute("version");
      WFSResult result = new WFSResult();
      String op = request.getLocalName();
      if (op.equals("GetCapabilities"))
      {
        input.type = WFSConstants.GET_CAPABILITIES;
        input.request = parseGetCapabilities(request);
        new GetCapabilitiesProcess(input, adminConn, result).execute();
        return ((GetCapabilitiesResponse)result.getResult()).getXMLDocument().getDocumentElement();
      }
      else if (op.equals("DescribeFeatureType"))
      {
        input.type = WFSConstants.DESCRIBE_FEATURE_TYPE;
        input.request = parseDescribeFeatureType(request, input);
        new DescribeFeatureTypeProcess(input, result).execute();
        return ((DescribeFeatureResponse)result.getResult()).getXMLDocument().getDocumentElement();
      }
      else if (op.equals("GetFeature"))
      {
        input.type = WFSConstants.GET_FEATURE;
        input.request = request;
        new GetFeatureProcess(input, conn, result).execute();
        return ((XMLDocument)result.getResult()).getDocumentElement();
      }
      throw new UnsupportedOperationException(op);
    }
    catch (WFSException e)
    {
      return exceptionReport(e.getCode(), e.getMessage());
    }
    catch (Exception e)
    {
      logger.error(e);
      return exceptionReport("WFS-1042", getExceptionCode("WFS-1042"));
    }
  }

  static GetCapabilitiesRequest parseGetCapabilities(Element request)
  {
    GetCapabilitiesRequest gcr = new GetCapabilitiesRequest();
    if (request.getAttribute("version").length() > 0)
      gcr.setVersion(request.getAttribute("version"));
    org.w3c.dom.NodeList versions = request.getElementsByTagNameNS("*", "Version");
    for (int i = 0; i < versions.getLength(); i++)
      gcr.getAcceptVersions().add(versions.item(i).getTextContent().trim());
    return gcr;
  }

  static DescribeFeatureRequest parseDescribeFeatureType(Element request, WFSRequest input)
    throws WFSException
  {
    DescribeFeatureRequest dfr = new DescribeFeatureRequest();
    ArrayList queryList = new ArrayList();
    String[] params = { "version", "service", "outputFormat" };
    for (int i = 0; i < params.length; i++)
      if (request.hasAttribute(params[i]))
        queryList.add(new String[] { params[i], request.getAttribute(params[i]) });
    DescribeFeatureRequest.populateDescribeFeatureAttributes(queryList, dfr, input);
    ArrayList nodes = new ArrayList();
    for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && "TypeName".equals(n.getLocalName()))
      {
        nodes.add(n);
        dfr.addTypeName(qualifiedTypeName((Element)n, n.getTextContent().trim(), input.getCacheManager()),
                        input.getCacheManager());
      }
    if (nodes.isEmpty())
    {
      java.util.Enumeration names = input.getCacheManager().getFeatureTypeTable().keys();
      while (names.hasMoreElements())
        dfr.addTypeName((String)names.nextElement(), input.getCacheManager());
    }
    dfr.setTypeNameNodes(nodes);
    return dfr;
  }

  /**
   * The cache key ("nsUrl<name") of a type name as a request writes it: prefix:name with the
   * prefix declared in scope of context, or a bare name of a published type.
   */
  static String qualifiedTypeName(Node context, String typeName, CacheManager manager)
  {
    int colon = typeName.indexOf(':');
    String name = typeName.substring(colon + 1);
    if (colon > 0)
      return context.lookupNamespaceURI(typeName.substring(0, colon)) + CacheConstants.NS_SEP + name;
    java.util.Enumeration names = manager.getFeatureTypeTable().keys();
    while (names.hasMoreElements())
    {
      String ftName = (String)names.nextElement();
      if (CacheManager.getNameSegment(ftName).equals(name))
        return ftName;
    }
    return WFSConstants.NULL + CacheConstants.NS_SEP + name;
  }

  /** The exception report: ogc:ServiceExceptionReport with one ServiceException of the code. */
  static Element exceptionReport(String code, String message)
  {
    XMLDocument doc = new XMLDocument();
    Element report = doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceExceptionReport");
    report.setAttribute("version", "1.2.0");
    doc.appendChild(report);
    Element exception = doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceException");
    exception.setAttribute("code", code);
    exception.appendChild(doc.createTextNode(message));
    report.appendChild(exception);
    return report;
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
