/*
 * Receives a parsed WFS request element, picks the operation from its local name, parses it into a
 * WFSRequest and runs the matching process class. Any failure is returned as an
 * ogc:ServiceExceptionReport instead of being thrown. It also holds the feature locking used by
 * LockFeature, GetFeatureWithLock and Transaction. Lock tokens live in MDSYS.WFS_LockTokens$ with
 * an expiry time, and row locks live in MDSYS.WFS_LockedRows$, keyed by feature type id and row
 * key. Delete and Update first select the affected row keys through the filter and check those
 * locks, then run one SQL statement and record key criteria for the row cache reload. Feature
 * types are identified throughout by their cache key: namespace URL, CacheConstants.NS_SEP, then
 * name.
 */
package oracle.spatial.wfs;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.DataException;
import oracle.spatial.util.GML3g;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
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


  /**
   * Null until loadExceptionMessageBundle runs; every message lookup loads it first.
   */
  static ResourceBundle messages;

  /** Loads the WFS-xxxx exception messages (WFSExceptionMessages.properties) once. */
  public static synchronized void loadExceptionMessageBundle()
  {
    // Synchronized with a null check, so concurrent first calls load the bundle only once.
    if (messages == null)
      messages = ResourceBundle.getBundle("oracle.spatial.wfs.WFSExceptionMessages");
  }

  /** The message of a WFS-xxxx code, or the code itself when the bundle has none. */
  public static String getExceptionCode(String code)
  {
    loadExceptionMessageBundle();
    // containsKey guards getString, which would throw MissingResourceException for a code the
    // bundle lacks.
    return messages.containsKey(code) ? messages.getString(code) : code;
  }

  public static void throwWFSException(WFSRequest request, String code, Throwable cause)
    throws WFSException
  {
    // The cause is only logged; the report the client gets carries just the code's message.
    if (cause != null)
      logger.error(cause.toString());
    // The locator is always empty here. The exception's message is the bundle text, which
    // processWFSRequest puts into the report.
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
    // Returns null when a node has only whitespace text or comments, such as an empty wfs:Value.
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
    // Created before the try, so both catch blocks run after any partly filled request state.
    WFSRequest input = new WFSRequest();
    try
    {
      input.cacheManager = manager;
      // Each base URI is the service prefix followed by the GET or POST path.
      input.getBaseURI = servURIPrefix + getBaseURI;
      input.postBaseURI = servURIPrefix + postBaseURI;
      // DOM getAttribute returns "" when the attribute is absent, and every "1.1.0" test treats
      // that as 1.0.0.
      input.version = request.getAttribute("version");
      WFSResult result = new WFSResult();
      String op = request.getLocalName();
      if (op.equals("GetCapabilities"))
      {
        input.type = WFSConstants.GET_CAPABILITIES;
        // Capabilities are read over adminConn, not over the caller's feature connection.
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
        // GetFeature, LockFeature and GetFeatureWithLock keep the raw element; their process code
        // reads it directly.
        input.request = request;
        new GetFeatureProcess(input, conn, result).execute();
        return ((XMLDocument)result.getResult()).getDocumentElement();
      }
      else if (op.equals("LockFeature") || op.equals("GetFeatureWithLock"))
      {
        // Both lock operations share lockFeature; the type decides between Lock and Query children
        // and whether GetFeature runs.
        input.type = op.equals("LockFeature") ? WFSConstants.LOCK_FEATURE : WFSConstants.GET_FEATURE_WITH_LOCK;
        input.request = request;
        return lockFeature(request, input, conn, result);
      }
      else if (op.equals("Transaction"))
      {
        input.type = WFSConstants.TRANSACTION;
        input.request = parseTransaction(request, input);
        // The transaction's response element is built in the request's version.
        return new Transaction(input, conn, result).execute(null, null).getResponseElement(input.getVersion());
      }
      // An unknown operation reaches the generic catch and is answered as WFS-1042.
      throw new UnsupportedOperationException(op);
    }
    catch (WFSException e)
    {
      // A WFSException keeps its own code and bundle message in the report.
      return exceptionReport(e.getCode(), e.getMessage());
    }
    catch (Exception e)
    {
      // Any other failure, such as a SQLException or an invalid expiry number, is logged, and the
      // client only sees the generic WFS-1042 message.
      logger.error(e);
      return exceptionReport("WFS-1042", getExceptionCode("WFS-1042"));
    }
  }

  /**
   * LockFeature (each wfs:Lock, lockAction ALL or SOME) and GetFeatureWithLock (each wfs:Query,
   * all or nothing): one new lock token expiring in expiry minutes, committed with its row locks.
   */
  static Element lockFeature(Element request, WFSRequest input, Connection conn, WFSResult result)
    throws Exception
  {
    boolean withLock = input.getType() == WFSConstants.GET_FEATURE_WITH_LOCK;
    // GetFeatureWithLock always locks all or nothing; LockFeature defaults to ALL when lockAction
    // is absent.
    String action = withLock || !request.hasAttribute("lockAction") ? "ALL" : request.getAttribute("lockAction");
    // Expiry is in minutes and defaults to 5; a non-numeric value throws before auto-commit is
    // switched off.
    int expiry = request.hasAttribute("expiry") ? Integer.parseInt(request.getAttribute("expiry").trim()) : 5;
    TransactionResponse token = new TransactionResponse();
    XMLDocument doc = new XMLDocument();
    Element root = doc.createElementNS(CacheConstants.WFS_URL, "1.1.0".equals(input.getVersion())
                                       ? "wfs:LockFeatureResponse" : "wfs:WFS_LockFeatureResponse");
    // Index 0 collects locked ids and index 1 collects ids not locked, matching the two lists
    // lockRowsById adds to processed.
    Element[] lists = { doc.createElementNS(CacheConstants.WFS_URL, "wfs:FeaturesLocked"),
                        doc.createElementNS(CacheConstants.WFS_URL, "wfs:FeaturesNotLocked") };
    // With auto-commit off, the token insert, every row lock and the GetFeature read belong to one
    // database transaction: they are committed together or rolled back together.
    conn.setAutoCommit(false);
    try
    {
      for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
      {
        // Whitespace text and any child other than Lock (or Query for GetFeatureWithLock) is
        // skipped.
        if (!(withLock ? "Query" : "Lock").equals(n.getLocalName()))
          continue;
        Element filter = null;
        // If there are several Filter children, the last one is used.
        for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling())
          if (CacheConstants.FILTER_TAG.equals(f.getLocalName()))
            filter = (Element)f;
        // Trimming first keeps a leading space from producing an empty first name. For example "
        // ns:A, ns:B" splits into ["ns:A", "ns:B"].
        String[] typeNames = ((Element)n).getAttribute("typeName").trim().split("[\\s,]+");
        for (int i = 0; i < typeNames.length; i++)
        {
          // An unpublished type name fails the whole request with WFS-1021.
          String ftName = publishedTypeName(n, typeNames[i], input);
          ArrayList processed = new ArrayList();
          // The first call creates the token inside the shared response, and later calls lock
          // under that same token. isLockRequest is true, so SOME can report conflicts instead of
          // failing.
          lockRowsById(true, filter, conn, input, token, false, ftName, null, null, null, expiry,
                       processed, action, null, null, null, false);
          for (int k = 0; k < 2; k++)
            for (int j = 0; j < ((ArrayList)processed.get(k)).size(); j++)
            {
              Element fid = doc.createElementNS(CacheConstants.OGC_URL, "ogc:FeatureId");
              // The fid is the type's name segment, a dot, and the row key; a type named ROADS
              // with key 7 gives "ROADS.7".
              fid.setAttribute("fid", CacheManager.getNameSegment(ftName) + "." + ((ArrayList)processed.get(k)).get(j));
              lists[k].appendChild(fid);
            }
        }
      }
      // A request that matched no Lock or Query still gets a token, so the response always has a
      // LockId.
      if (token.getLockId() == null)
        token.setLockId(createLockToken(conn, expiry));
      if (withLock)
      {
        // The query runs inside the same uncommitted transaction after the rows are locked, and
        // its feature collection replaces the lock response as the root.
        new GetFeatureProcess(input, conn, result).execute();
        root = ((XMLDocument)result.getResult()).getDocumentElement();
        root.setAttribute("lockId", token.getLockId());
      }
      conn.commit();
    }
    catch (Exception e)
    {
      // Rolling back removes the token and every row lock written during this call before the
      // failure is passed on to processWFSRequest.
      conn.rollback();
      throw e;
    }
    finally
    {
      // Auto-commit is restored on both the success and the failure path.
      conn.setAutoCommit(true);
    }
    if (withLock)
      return root;
    // Only the LockFeature response is attached to doc here; the GetFeatureWithLock root already
    // belongs to the GetFeature result document.
    doc.appendChild(root);
    Element lockId = doc.createElementNS(CacheConstants.WFS_URL, "wfs:LockId");
    lockId.appendChild(doc.createTextNode(token.getLockId()));
    root.appendChild(lockId);
    // An empty FeaturesLocked or FeaturesNotLocked list is left out.
    for (int k = 0; k < 2; k++)
      if (lists[k].hasChildNodes())
        root.appendChild(lists[k]);
    return root;
  }

  /**
   * A wfs:Transaction: its handle, releaseAction, LockId, root attributes, namespace declarations
   * and its Insert, Update and Delete operations in order; WFS-1021 for an unknown type.
   */
  static TransactionRequest parseTransaction(Element request, WFSRequest input) throws WFSException
  {
    CacheManager manager = input.getCacheManager();
    TransactionRequest tr = new TransactionRequest();
    tr.handle = request.hasAttribute("handle") ? request.getAttribute("handle") : null;
    tr.releaseAction = request.hasAttribute("releaseAction") ? request.getAttribute("releaseAction") : null;
    // Each root attribute is stored as a {name, value} pair. Attributes in CacheConstants.XML_URL,
    // the namespace declarations, go to nsList, and all others go to rootAttrs.
    for (int i = 0; i < request.getAttributes().getLength(); i++)
    {
      Node a = request.getAttributes().item(i);
      String[] pair = { a.getNodeName(), a.getNodeValue() };
      (CacheConstants.XML_URL.equals(a.getNamespaceURI()) ? tr.nsList : tr.rootAttrs).add(pair);
    }
    for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
    {
      String op = n.getLocalName();
      // If LockId appears more than once, the last one wins.
      if ("LockId".equals(op))
        tr.lockId = n.getTextContent().trim();
      else if ("Insert".equals(op))
      {
        InsertRequest insert = new InsertRequest();
        insert.handle = ((Element)n).hasAttribute("handle") ? ((Element)n).getAttribute("handle") : null;
        // Defaults to a single feature. Once any FeatureCollection child appears, the type
        // switches to collection, while content still holds every element child in order.
        insert.insertContentType = WFSConstants.GML_FEATURE;
        for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling())
        {
          // Text and comment nodes between the inserted features are skipped.
          if (f.getNodeType() != Node.ELEMENT_NODE)
            continue;
          if ("FeatureCollection".equals(f.getLocalName()))
            insert.insertContentType = WFSConstants.WFS_FEATURECOLLECTION;
          else if (manager.getFeatureTypeTable().get(f.getNamespaceURI() + CacheConstants.NS_SEP + f.getLocalName()) == null)
            throwWFSException(input, "WFS-1021", null);
          insert.content.add(f);
        }
        tr.operations.add(insert);
      }
      else if ("Update".equals(op) || "Delete".equals(op))
      {
        // Update and Delete share one parse because UpdateRequest extends DeleteRequest; only an
        // Update also collects Property children.
        DeleteRequest change = "Update".equals(op) ? new UpdateRequest() : new DeleteRequest();
        Element e = (Element)n;
        change.handle = e.hasAttribute("handle") ? e.getAttribute("handle") : null;
        // Each Update or Delete names exactly one type, stored as the single entry of the lists
        // that the MT variants iterate over.
        String ftName = publishedTypeName(e, e.getAttribute("typeName").trim(), input);
        change.typeNameNSURLs.add(CacheManager.getNsUrlSegment(ftName));
        change.typeNames.add(CacheManager.getNameSegment(ftName));
        // If there are several Filter children, the last one is kept; Property elements are kept
        // in document order.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
          if (CacheConstants.FILTER_TAG.equals(c.getLocalName()))
            change.filter = c;
          else if ("Property".equals(c.getLocalName()))
            ((UpdateRequest)change).properties.add(c);
        tr.operations.add(change);
      }
    }
    return tr;
  }

  static GetCapabilitiesRequest parseGetCapabilities(Element request)
  {
    GetCapabilitiesRequest gcr = new GetCapabilitiesRequest();
    // An empty version attribute, which includes an absent one, leaves the version unset, so
    // negotiation then treats it as not asked.
    if (request.getAttribute("version").length() > 0)
      gcr.setVersion(request.getAttribute("version"));
    // The "*" namespace matches Version elements in any namespace and at any depth below the
    // request.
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
    // Only these three attributes are passed on as query parameters.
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
        // Each TypeName's prefix is resolved against the namespaces in scope at that element.
        dfr.addTypeName(qualifiedTypeName((Element)n, n.getTextContent().trim(), input.getCacheManager()),
                        input.getCacheManager());
      }
    // Without any TypeName every published type is described, in the Hashtable's enumeration
    // order, which has no defined sequence.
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
    // With a prefix the namespace comes from the declarations in scope. An unbound prefix gives
    // the key "null" + NS_SEP + name, which publishedTypeName then rejects with WFS-1021.
    if (colon > 0)
      return context.lookupNamespaceURI(typeName.substring(0, colon)) + CacheConstants.NS_SEP + name;
    // A name with no prefix, or a leading colon (":ROADS" becomes "ROADS"), matches the first
    // published type with that name segment. When two namespaces share the name, the enumeration
    // order decides which one matches.
    java.util.Enumeration names = manager.getFeatureTypeTable().keys();
    while (names.hasMoreElements())
    {
      String ftName = (String)names.nextElement();
      if (CacheManager.getNameSegment(ftName).equals(name))
        return ftName;
    }
    // With no match, the key uses the NULL namespace, which names a type stored without a
    // namespace.
    return WFSConstants.NULL + CacheConstants.NS_SEP + name;
  }

  /** The cache key of a type name that names a published feature type; WFS-1021 otherwise. */
  static String publishedTypeName(Node context, String typeName, WFSRequest input)
    throws WFSException
  {
    String ftName = qualifiedTypeName(context, typeName, input.getCacheManager());
    if (input.getCacheManager().getFeatureTypeTable().get(ftName) == null)
      throwWFSException(input, "WFS-1021", null);
    return ftName;
  }

  /** The exception report: ogc:ServiceExceptionReport with one ServiceException of the code. */
  static Element exceptionReport(String code, String message)
  {
    XMLDocument doc = new XMLDocument();
    Element report = doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceExceptionReport");
    // The report always declares version 1.2.0, whatever the request's version.
    report.setAttribute("version", "1.2.0");
    doc.appendChild(report);
    Element exception = doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceException");
    exception.setAttribute("code", code);
    exception.appendChild(doc.createTextNode(message));
    report.appendChild(exception);
    return report;
  }

  /**
   * Locks the rows of ftName that the filter selects under the response's lock token, created
   * first when the response has none (expiry in minutes, 5 when negative). With lockAction ALL
   * (or for a Transaction, isLockRequest false) a row locked by another live token fails the
   * whole request with WFS-1053; with SOME those rows are reported as not locked.
   */
  public static void lockRowsById(boolean isLockRequest, Node filter, Connection conn,
                                  WFSRequest input, TransactionResponse response, boolean first,
                                  String ftNsName, ArrayList rootAttrs, UpdateRequest update,
                                  DeleteRequest delete, int expiry, ArrayList processedLockIds,
                                  Object lockRequest, Object lockResponse, String indexViewJoin,
                                  ArrayList indexInfo, boolean isIndexTableView)
    throws SQLException, DataException, CacheException, WFSException
  {
    // The token is created once per response and reused by later calls. A negative expiry, which
    // lockRowsMT always passes, means 5 minutes.
    if (response.getLockId() == null)
      response.setLockId(createLockToken(conn, expiry < 0 ? 5 : expiry));
    // The filter selects the keys first, and each key is then locked or recorded as held by
    // another token.
    ArrayList[] result = lockKeys(conn, input, response.getLockId(), ftNsName,
                                  getIdsToBeUnLocked(filter, conn, input, update, delete, ftNsName,
                                                     rootAttrs, indexViewJoin, indexInfo, isIndexTableView));
    // On a conflict, rows already locked by this call stay written until the caller rolls back, as
    // lockFeature does.
    if (result[1].size() > 0 && !(isLockRequest && "SOME".equals(lockRequest)))
      throwWFSException(input, "WFS-1053", null);
    if (processedLockIds != null)
    {
      // Always added as the pair [locked, not locked], and lockFeature reads the lists by those
      // indexes.
      processedLockIds.add(result[0]);
      processedLockIds.add(result[1]);
    }
  }

  public static void lockRowsMT(Node filter, Connection conn, WFSRequest input,
                                TransactionResponse response, boolean first, ArrayList nsUrls,
                                ArrayList names, ArrayList rootAttrs)
    throws SQLException, DataException, CacheException, WFSException
  {
    // Only the first type gets first=true, and every type locks under the same response token.
    for (int i = 0; i < names.size(); i++)
      lockRowsById(false, filter, conn, input, response, first && i == 0,
                   nsUrls.get(i) + CacheConstants.NS_SEP + names.get(i), rootAttrs, null, null, -1,
                   null, null, null, null, null, false);
  }

  /** The keys ("k1;k2") of the rows of ftNsName that the filter selects. */
  public static ArrayList getIdsToBeUnLocked(Node filter, Connection conn, WFSRequest input,
                                             UpdateRequest update, DeleteRequest delete,
                                             String ftNsName, ArrayList rootAttrs,
                                             String indexViewJoin, ArrayList indexInfo,
                                             boolean isIndexTableView)
    throws SQLException, DataException, CacheException, WFSException
  {
    return selectKeys(conn, input, filter, ftNsName, new ArrayList());
  }

  /** The keys of the rows of ftNsName that the filter selects, their key columns added to keyRows. */
  static ArrayList selectKeys(Connection conn, WFSRequest input, Node filter, String ftNsName,
                              ArrayList keyRows)
    throws SQLException, WFSException
  {
    CacheManager manager = input.getCacheManager();
    ArrayList binds = new ArrayList();
    String where = GetFeatureProcess.translateFilter(input, (Element)filter, ftNsName, manager, binds);
    ArrayList keyCols = manager.getKeyColumns(ftNsName);
    keyRows.addAll(manager.selectRows(conn, ftNsName, "t." + String.join(", t.", keyCols), where, binds));
    ArrayList keys = new ArrayList();
    for (int i = 0; i < keyRows.size(); i++)
      keys.add(CacheManager.rowKey((Hashtable)keyRows.get(i), keyCols));
    return keys;
  }

  public static void unLockRows(Connection conn, WFSRequest input, String lockId, String ftNsName,
                                ArrayList tableLockInfo)
    throws SQLException
  {
    // Only rows held by this lockId are removed, so locks of other tokens on the same keys stay; a
    // null list removes nothing.
    String sql = "delete from MDSYS.WFS_LockedRows$ where lockId = ? and featureTypeId = ? and rowKey = ?";
    for (int i = 0; tableLockInfo != null && i < tableLockInfo.size(); i++)
      execute(conn, sql, new Object[] { lockId, Integer.valueOf(input.getCacheManager().getFeatureTypeId(ftNsName)),
                                        tableLockInfo.get(i) });
  }

  public static void unLockRowsMT(Node filter, Connection conn, WFSRequest input, String lockId,
                                  ArrayList nsUrls, ArrayList names, ArrayList rootAttrs)
    throws SQLException, DataException, CacheException, WFSException
  {
    // For each type, the filter's current keys are selected and this token's locks on them are
    // released.
    for (int i = 0; i < names.size(); i++)
    {
      String ftNsName = nsUrls.get(i) + CacheConstants.NS_SEP + names.get(i);
      unLockRows(conn, input, lockId, ftNsName,
                 getIdsToBeUnLocked(filter, conn, input, null, null, ftNsName, rootAttrs, null, null, false));
    }
  }

  /** A new lock token, held by this session, expiring in that many minutes. */
  static String createLockToken(Connection conn, int minutes) throws SQLException
  {
    // A random UUID gives each token a distinct id.
    String lockId = java.util.UUID.randomUUID().toString();
    // The expiry is now plus minutes times 60000L, in milliseconds, computed as a long so large
    // minute counts don't overflow int; 5 minutes adds 300000 ms. lockHolder compares it against
    // the same JVM clock.
    execute(conn, "insert into MDSYS.WFS_LockTokens$ (lockId, sessionId, expiryMinutes, expiry)" +
            " values (?, SESSION_ID(), ?, ?)", new Object[] { lockId, Integer.valueOf(minutes),
            new java.sql.Timestamp(System.currentTimeMillis() + minutes * 60000L) });
    return lockId;
  }

  /**
   * Locks the keys of ftNsName under lockId: [0] the keys now locked, [1] those that another live
   * token holds. An expired token's row lock is taken over.
   */
  static ArrayList[] lockKeys(Connection conn, WFSRequest input, String lockId, String ftNsName,
                              ArrayList keys)
    throws SQLException
  {
    // result[0] holds the keys locked under lockId and result[1] the keys held by another live
    // token.
    ArrayList[] result = { new ArrayList(), new ArrayList() };
    Integer ftId = Integer.valueOf(input.getCacheManager().getFeatureTypeId(ftNsName));
    for (int i = 0; i < keys.size(); i++)
    {
      String holder = lockHolder(conn, ftId, (String)keys.get(i));
      // A key already held by this same token is locked again rather than reported as a conflict.
      if (holder != null && !holder.equals(lockId))
      {
        result[1].add(keys.get(i));
        continue;
      }
      // Any earlier entry for the row, whether this token's own or an expired token's, is deleted
      // first, so the row keeps one entry, now under lockId.
      execute(conn, "delete from MDSYS.WFS_LockedRows$ where featureTypeId = ? and rowKey = ?",
              new Object[] { ftId, keys.get(i) });
      execute(conn, "insert into MDSYS.WFS_LockedRows$ (featureTypeId, rowKey, lockId) values (?, ?, ?)",
              new Object[] { ftId, keys.get(i), lockId });
      result[0].add(keys.get(i));
    }
    return result;
  }

  /** The live token that locks the row, or null. */
  static String lockHolder(Connection conn, Integer ftId, String key) throws SQLException
  {
    String sql = "select l.lockId from MDSYS.WFS_LockedRows$ l, MDSYS.WFS_LockTokens$ k" +
      " where l.lockId = k.lockId and l.featureTypeId = ? and l.rowKey = ? and k.expiry > ?";
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      ps.setObject(1, ftId);
      ps.setString(2, key);
      ps.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
      logger.finest("DB Command : " + sql);
      ResultSet rs = ps.executeQuery();
      // Only the first matching row is read; null means no live token holds the row.
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      ps.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  /** Fails with WFS-1053 when another live token than lockId locks one of the keys. */
  static void checkNotLockedByOthers(Connection conn, WFSRequest input, String lockId,
                                     String ftNsName, ArrayList keys)
    throws SQLException, WFSException
  {
    // Takes no locks. It fails at the first key held by a live token other than lockId, and with a
    // null lockId any live lock conflicts.
    Integer ftId = Integer.valueOf(input.getCacheManager().getFeatureTypeId(ftNsName));
    for (int i = 0; i < keys.size(); i++)
    {
      String holder = lockHolder(conn, ftId, (String)keys.get(i));
      if (holder != null && !holder.equals(lockId))
        throwWFSException(input, "WFS-1053", null);
    }
  }

  static int execute(Connection conn, String sql, Object[] values) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      // The values bind to 1-based positions in array order; the count of changed rows is
      // returned.
      for (int i = 0; i < values.length; i++)
        ps.setObject(i + 1, values[i]);
      logger.finest("DB Command : " + sql);
      return ps.executeUpdate();
    }
    finally
    {
      ps.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  /** Deletes the rows of the request's type that its filter selects. */
  public static void processDelete(Connection conn, String lockId, DeleteRequest request,
                                   WFSRequest input, TransactionResponse response, int index,
                                   ArrayList metaDataList, ArrayList deleteList)
    throws SQLException, DataException, CacheException, WFSException
  {
    // The deleted keys are appended to deleteList as one list per Delete.
    deleteList.add(delete(conn, lockId, request, request.getTypeNameNSURL() + CacheConstants.NS_SEP +
                          request.getTypeName(), input, response, metaDataList));
  }

  public static void processDeleteMT(Connection conn, String lockId, DeleteRequest request,
                                     WFSRequest input, TransactionResponse response, int index,
                                     ArrayList metaDataList)
    throws SQLException, DataException, CacheException, WFSException
  {
    // Each listed type is deleted separately with the same filter, and the returned keys are
    // discarded.
    for (int i = 0; i < request.getTypeNames().size(); i++)
      delete(conn, lockId, request, request.getTypeNameNSURLs().get(i) + CacheConstants.NS_SEP +
             request.getTypeNames().get(i), input, response, metaDataList);
  }

  /**
   * Deletes the rows of ftNsName that the filter selects, unless another lock holds one; records
   * their keys (flattened, in key column order) for the row cache. Returns the deleted keys.
   */
  static ArrayList delete(Connection conn, String lockId, DeleteRequest request, String ftNsName,
                          WFSRequest input, TransactionResponse response, ArrayList metaDataList)
    throws SQLException, DataException, CacheException, WFSException
  {
    CacheManager manager = input.getCacheManager();
    ArrayList keyRows = new ArrayList();
    // Keys are read and the lock check is made before the DELETE, while the rows still exist; a
    // conflict fails before any row is removed.
    ArrayList keys = affectedKeys(conn, input, lockId != null ? lockId : response.getLockId(),
                                  request.getFilter(), ftNsName, keyRows);
    ArrayList binds = new ArrayList();
    // The filter is translated again into a fresh bind list, because this DELETE has no binds of
    // its own.
    String where = GetFeatureProcess.translateFilter(input, (Element)request.getFilter(), ftNsName, manager, binds);
    // With no filter translation the DELETE has no WHERE clause and removes every row of the
    // table.
    String sql = "delete from " + manager.getFeatureTableName(ftNsName) + " t" + (where == null ? "" : " where " + where);
    response.totalDeleted += update(conn, manager, sql, binds);
    // the reload of deletes reads only the binds: the keys, flattened in key column order
    if (manager.isTableCached(manager.getFeatureTableName(ftNsName)) && keys.size() > 0)
      metaDataList.add(keyCriteria(3, ftNsName, keyRows, manager.getKeyColumns(ftNsName)));
    // Success is set only after the statement ran; an exception leaves the status as it was.
    response.setStatusSuccess(true);
    return keys;
  }

  /**
   * The keys of the rows of ftNsName that the filter selects, their key columns in keyRows;
   * WFS-1053 when another lock than lockId holds one.
   */
  static ArrayList affectedKeys(Connection conn, WFSRequest input, String lockId, Node filter,
                                String ftNsName, ArrayList keyRows)
    throws SQLException, WFSException
  {
    ArrayList keys = selectKeys(conn, input, filter, ftNsName, keyRows);
    // Only checks: this step takes no locks and releases none.
    checkNotLockedByOthers(conn, input, lockId, ftNsName, keys);
    return keys;
  }

  /** The criteria (alias t) and binds that select these rows by key, for the row cache reload. */
  static DBOperationMetaData keyCriteria(int opType, String ftNsName, ArrayList keyRows,
                                         ArrayList keyCols)
  {
    ArrayList conds = new ArrayList();
    ArrayList binds = new ArrayList();
    // Each row becomes one parenthesized AND group and the groups are joined with OR. For key
    // columns [ID] and rows 7 and 9 this gives "(t.ID = ?) OR (t.ID = ?)" with binds [7, 9]; for
    // columns [A, B] each group reads "(t.A = ? AND t.B = ?)".
    for (int i = 0; i < keyRows.size(); i++)
    {
      ArrayList cond = new ArrayList();
      for (int k = 0; k < keyCols.size(); k++)
      {
        cond.add("t." + keyCols.get(k) + " = ?");
        // Row values are looked up under the upper-cased column name, and the binds follow the
        // placeholders row by row, column by column.
        binds.add(((Hashtable)keyRows.get(i)).get(((String)keyCols.get(k)).toUpperCase()));
      }
      conds.add("(" + String.join(" AND ", cond) + ")");
    }
    DBOperationMetaData md = new DBOperationMetaData();
    md.setOpType(opType);
    md.setFeatureTypeNameNS(CacheManager.getNsUrlSegment(ftNsName));
    md.setFeatureTypeName(CacheManager.getNameSegment(ftNsName));
    md.setSelectCriteria(String.join(" OR ", conds));
    md.setBindParams(binds);
    return md;
  }

  static int update(Connection conn, CacheManager manager, String sql, ArrayList binds)
    throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      // The cache manager binds the list in order to the statement's placeholders; the affected
      // row count is returned.
      manager.bindInputParams(conn, ps, binds);
      logger.finest("DB Command : " + sql);
      oracle.spatial.ws.WSProperties.logBindParams(logger, binds);
      return ps.executeUpdate();
    }
    finally
    {
      ps.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  /** The feature types in one fixed order, each once. */
  public static String[] sortFeatureTypes(ArrayList ftNsNames)
  {
    // The TreeSet drops duplicates and sorts by string order, so ["b", "a", "b"] becomes ["a",
    // "b"].
    return (String[])new java.util.TreeSet(ftNsNames).toArray(new String[0]);
  }

  public static ArrayList getDBOperationMetadataFeatureTypes(ArrayList metaDataList)
  {
    // Gives one key per metadata entry, in list order, and keeps duplicates.
    ArrayList names = new ArrayList();
    for (int i = 0; i < metaDataList.size(); i++)
    {
      DBOperationMetaData md = (DBOperationMetaData)metaDataList.get(i);
      names.add(md.getFeatureTypeNameNS() + CacheConstants.NS_SEP + md.getFeatureTypeName());
    }
    return names;
  }

  public static ArrayList getFtKeyColName(String ftNsName, WFSRequest input)
  {
    return input.getCacheManager().getKeyColumns(ftNsName);
  }

  /** Rolls the transaction back and gives the connection back its auto-commit. */
  public static void rollbackTxn(Connection conn, WFSRequest input, TransactionRequest request,
                                 TransactionResponse response, String sessionId, Exception e)
  {
    logger.error("Transaction rolled back: " + e);
    // The status is set to failed before the rollback, so it stays failed even if the rollback
    // throws.
    response.setStatusSuccess(false);
    try
    {
      conn.rollback();
      conn.setAutoCommit(true);
    }
    catch (SQLException se)
    {
      logger.error(se);
    }
  }

  /** The property of typeList (a feature type's ATTRS) with that tag, or null. */
  static Hashtable attrOf(String tagName, ArrayList typeList)
  {
    // A null typeList gives null; the first property whose TAGNAME matches is returned.
    for (int i = 0; typeList != null && i < typeList.size(); i++)
      if (((Hashtable)typeList.get(i)).get(CacheConstants.TAGNAME).equals(tagName))
        return (Hashtable)typeList.get(i);
    return null;
  }

  public static boolean isTagTypeArray(String tagName, ArrayList typeList, boolean isInsert,
                                       WFSRequest input)
  {
    Hashtable attr = attrOf(tagName, typeList);
    // True only when ISARRAYTYPE holds Boolean.TRUE; an unknown tag gives false.
    return attr != null && Boolean.TRUE.equals(attr.get(CacheConstants.ISARRAYTYPE));
  }

  /** A simple property's text as its column's bind value (null for xsi:nil or no text). */
  public static void processSimpleNode(Connection conn, Hashtable attrMap, String attrName,
                                       Node node, ArrayList typeList, WFSRequest input,
                                       boolean isInsert, boolean isGml3)
  {
    // The text is trimmed. xsi:nil is "" when absent, so only the value "true" forces a null bind,
    // as does an empty or whitespace-only text.
    String text = node.getTextContent().trim();
    boolean nil = "true".equals(((Element)node).getAttributeNS(CacheConstants.XSI_URL, "nil"));
    attrMap.put(attrName, GetFeatureProcess.value(attrOf(node.getLocalName(), typeList),
                                                  nil || text.length() == 0 ? null : text));
  }

  /** Array properties: the metadata declares none. */
  public static void processArrayNode(Connection conn, Hashtable attrMap, String attrName,
                                      Node node, ArrayList typeList, WFSRequest input,
                                      boolean isInsert, boolean isGml3)
    throws WFSException
  {
    // Always fails with WFS-1051, so any array property rejects the insert or update.
    throwWFSException(input, "WFS-1051", null);
  }

  /** A geometry property: its GML geometry as the column's bind value; WFS-1051 for other tags. */
  public static void processComplexNode(Connection conn, Hashtable attrMap, String attrName,
                                        Node node, ArrayList typeList, WFSRequest input,
                                        boolean isInsert, boolean isGml3)
    throws WFSException, DataException
  {
    Hashtable attr = attrOf(node.getLocalName(), typeList);
    // Only a property whose metadata marks a spatial column is accepted; an unknown tag also gives
    // WFS-1051.
    if (attr == null || !CacheConstants.SPATIAL_COL_TYPE.equals(attr.get(CacheConstants.ATTRTYPE)))
      throwWFSException(input, "WFS-1051", null);
    CacheItem item = new CacheItem();
    item.setType(CacheConstants.SPATIAL_TYPE);
    // The first non-whitespace child is read as the GML geometry; an empty property binds null
    // content.
    Node geometry = getFirstNonWSChildNode(node);
    item.setContent(geometry == null ? null : GML3g.fromNodeToGeometry(geometry));
    attrMap.put(attrName, item);
  }

  /** The XML attributes of a property element mapped to columns (tag + ATTR_SEP + attribute). */
  public static void processFeatureTypeSimpleTagAttrs(Connection conn, Hashtable attrMap,
                                                      Node feature, Node node, WFSRequest input,
                                                      boolean isGml3)
  {
    mapAttributes(attrMap, feature, node, input);
  }

  /** The XML attributes of the feature element mapped to columns (name + ATTR_SEP + attribute). */
  public static void processFeatureTypeAttrs(Connection conn, Hashtable attrMap, Node feature,
                                             WFSRequest input, boolean isGml3)
  {
    mapAttributes(attrMap, feature, feature, input);
  }

  static void mapAttributes(Hashtable attrMap, Node feature, Node owner, WFSRequest input)
  {
    // The column map belongs to the feature's type, whichever element's attributes are being
    // mapped.
    Hashtable columns = input.getCacheManager().getFeatureTypeAttrMap(
      feature.getNamespaceURI() + CacheConstants.NS_SEP + feature.getLocalName());
    for (int i = 0; i < owner.getAttributes().getLength(); i++)
    {
      Node a = owner.getAttributes().item(i);
      // The lookup key is the owner's local name, ATTR_SEP, and the attribute's local name. The
      // node name is used when the attribute has no local name, as for attributes created without
      // a namespace.
      String column = (String)columns.get(owner.getLocalName() + CacheConstants.ATTR_SEP +
                                          (a.getLocalName() == null ? a.getNodeName() : a.getLocalName()));
      // Attributes with no mapped column are skipped, and values are converted without type
      // metadata.
      if (column != null)
        attrMap.put(column, GetFeatureProcess.value(null, a.getNodeValue()));
    }
  }

  /**
   * The INSERT of the mapped columns into the table, its binds added to bindList; result[0] gets
   * the fid (the key values joined with PK_SEPARATOR_VAL) and result[1] the key CacheItems.
   */
  public static String populateBindParams(ArrayList bindList, String tableName, Connection conn,
                                          Hashtable attrMap, ArrayList keyCols, Object[] result)
    throws SQLException
  {
    // Sorting the column names keeps the column list, the placeholders and bindList in one
    // matching order. For example, a map with NAME and ID gives "insert into T (ID, NAME) values
    // (?, ?)" with binds [id, name].
    ArrayList columns = new ArrayList(new java.util.TreeSet(attrMap.keySet()));
    ArrayList marks = new ArrayList();
    for (int i = 0; i < columns.size(); i++)
    {
      bindList.add(attrMap.get(columns.get(i)));
      marks.add("?");
    }
    ArrayList keys = new ArrayList();
    ArrayList values = new ArrayList();
    for (int i = 0; i < keyCols.size(); i++)
    {
      // Every key column must be mapped, and to a CacheItem with content; otherwise the insert
      // fails with SQLException before any SQL runs.
      CacheItem key = (CacheItem)attrMap.get(keyCols.get(i));
      if (key == null || key.getContent() == null)
        throw new SQLException("Key column " + keyCols.get(i) + " of " + tableName + " missing");
      keys.add(key);
      // toPlainString keeps numeric keys out of exponent form, so 1E+3 becomes "1000" in the fid.
      values.add(key.getContent() instanceof BigDecimal ? ((BigDecimal)key.getContent()).toPlainString()
                 : key.getContent().toString());
    }
    // For key values 12 and "A" the fid is "12", PK_SEPARATOR_VAL, "A".
    result[0] = String.join(CacheConstants.PK_SEPARATOR_VAL, values);
    result[1] = keys;
    return "insert into " + tableName + " (" + String.join(", ", columns) + ") values (" +
      String.join(", ", marks) + ")";
  }

  /** The first column of the first row that sql selects, as the fid. */
  public static String getFidStrVal(String ftNsName, Connection conn, String sql, ArrayList binds,
                                    WFSRequest input)
    throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      input.getCacheManager().bindInputParams(conn, ps, binds);
      logger.finest("DB Command : " + sql);
      ResultSet rs = ps.executeQuery();
      // Returns null when the query selects no rows.
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      ps.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  /**
   * Each of the three path methods below always throws UnsupportedOperationException with this
   * text.
   */
  static final String PATHS = "document id and spatial paths are not part of this metadata";

  public static ArrayList processIdPaths(ArrayList paths)
  {
    throw new UnsupportedOperationException(PATHS);
  }

  public static ArrayList processSpatialPaths(ArrayList paths)
  {
    throw new UnsupportedOperationException(PATHS);
  }

  public static ArrayList processSpatialArrPaths(XMLDocument doc, ArrayList paths)
  {
    throw new UnsupportedOperationException(PATHS);
  }

  /** A list of strings as a MDSYS.STRINGLIST collection. */
  public static Object convertArrayListToStringList(ArrayList list, Connection conn)
  {
    Datum[] cells = new Datum[list.size()];
    for (int i = 0; i < cells.length; i++)
      cells[i] = new CHAR(String.valueOf(list.get(i)), CHAR.DEFAULT_CHARSET);
    // The collection type descriptor is looked up on conn on every call.
    return new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", conn), conn, cells);
  }

  /** A list of string lists as one collection of their texts joined with SPATIALCOLSEP. */
  public static Object convertArrayListToStringListList(ArrayList list, Connection conn)
  {
    ArrayList joined = new ArrayList();
    for (int i = 0; i < list.size(); i++)
      joined.add(list.get(i) instanceof ArrayList ? String.join(CacheConstants.SPATIALCOLSEP, (ArrayList)list.get(i))
                 : String.valueOf(list.get(i)));
    return convertArrayListToStringList(joined, conn);
  }

  /** A list of numbers as a MDSYS.SDO_NUMBER_ARRAY collection. */
  public static Object convertArrayListToSDONUMLIST(ArrayList list, Connection conn)
  {
    Datum[] cells = new Datum[list.size()];
    for (int i = 0; i < cells.length; i++)
      cells[i] = new NUMBER(String.valueOf(list.get(i)));
    return new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_NUMBER_ARRAY", conn), conn, cells);
  }
}
