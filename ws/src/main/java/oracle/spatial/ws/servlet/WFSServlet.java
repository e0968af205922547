/*
 * Answers HTTP GET requests with one XML document each: a WFS capabilities document, the stored
 * schema of an XMLType column, a wrapper schema for such a column, or a DescribeFeatureType schema
 * for one or more feature type ids. init points WSProperties at WEB-INF/conf/WSConfig.xml, fills
 * the WFSConstants directories and query timeout, registers the Oracle JDBC driver and loads the
 * cache. doGet reads configuration, gets a CacheManager and a connection through CacheLoader, then
 * takes exactly one branch, chosen by parameter precedence. Regenerated schemas are written back
 * to MDSYS tables with a generation timestamp and also stored in the cache's hashtables, so later
 * requests reuse them. Any exception is turned into an ogc:ServiceExceptionReport on the same
 * output stream.
 */
package oracle.spatial.ws.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.util.Logger;
import oracle.spatial.wfs.DescribeFeatureTypeProcess;
import oracle.spatial.wfs.GetCapabilitiesProcess;
import oracle.spatial.wfs.GetCapabilitiesRequest;
import oracle.spatial.wfs.VersionNegotiation;
import oracle.spatial.wfs.WFSAdmin;
import oracle.spatial.wfs.WFSConstants;
import oracle.spatial.wfs.WFSProcessor;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * Description: Supports HTTP GET interface for 
 *      a) GetCapabilities Request for SOAP interface based WFS
 *      b) Feature type XSDs
 *      c) XSDs related to XMLType column for relational-based feature types.
 */

public class WFSServlet extends HttpServlet {
  /**
   * Not read by doGet: each request reads the cache registered under the configured WFS_CACHE_ID
   * from CacheLoader into a local of its own, so concurrent requests never see each other's.
   */
  public static CacheManager cacheManager = null;
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.servlet.WFSServlet");
  
  /**
   * Keys into the table from WSProperties.getProperties; doGet joins the prefix with a GET or
   * service pattern to build the URLs passed to capabilities generation and the schema directory
   * used for generated schemas.
   */
  public static final String PROP_SERVICE_URI_PREFIX="SERVICE_URI_PREFIX";
  public static final String PROP_WFS_URI_PATTERN="WFS_GET_URI_PATTERN";
  public static final String PROP_CSW_URI_PATTERN="CSW_GET_URI_PATTERN";
  public static final String PROP_SERVICE_URI_PATTERN="SERVICE_URI_PATTERN";

  /**
   * Description : Main function of the servlet which gets called upon invocation
   * Input :  Http Servlet Request, Http Servlet Response
   * Output : -
   */  
  public void doGet(HttpServletRequest request,
                       HttpServletResponse response)
                       throws  ServletException, IOException {
    logger.finest("Enter doGet(...)");
    // Obtained before the try block so the catch block can write the exception report to the same
    // stream.
    ServletOutputStream out = response.getOutputStream();
    try {
      // Runs before any other step, so the exception message lookup in the catch block always
      // follows it, whatever fails later.
      oracle.spatial.wfs.WFSProcessor.loadExceptionMessageBundle();
      // isXMLInterface returns false in this class, and that is the flag handed to WSProperties
      // here.
      Hashtable propAssocTable = oracle.spatial.ws.WSProperties.getProperties(request,isXMLInterface());
      String serviceUriPrefix=(String)propAssocTable.get(PROP_SERVICE_URI_PREFIX);
      String getUriPrefix=(String)propAssocTable.get(PROP_WFS_URI_PATTERN);
      String postUriPrefix=(String)propAssocTable.get(PROP_SERVICE_URI_PATTERN);
      final String getURI = "http://" + request.getServerName() + ":" + request.getServerPort() + "/" + "wfsservlet";
      final String postURI = "http://" + request.getServerName() + ":" + request.getServerPort() + "/" + "SpatialWS051103-context-root/SpatialWS051103SoapHttpPort";
      logger.debug("getURI :" + getURI);
      logger.debug("postURI :" + postURI);
      
      logger.debug("getURI :" + "http://" + request.getServerName() + ":" + request.getServerPort() + "/" + getUriPrefix);
      logger.debug("postURI :" + "http://" + request.getServerName() + ":" + request.getServerPort() + "/" + postUriPrefix);
      
      String version = "";
      String webLogicDir;
      // Without SERVICE_URI_PREFIX the directory comes from the WFS_SERVLET_DIR property;
      // otherwise prefix and GET pattern are joined with no separator added, so any separator must
      // already be part of one of them.
      if(serviceUriPrefix==null){
          webLogicDir = oracle.spatial.ws.WSProperties.getProperty("WFS_SERVLET_DIR");
      }else{
    	  webLogicDir=serviceUriPrefix+getUriPrefix;
      }

      // Repeated on every request but cheap, since setConstants only fills values still at their
      // defaults.
      setConstants();

      // Initialize variables from WSConfig.xml file  
      String cache_id = oracle.spatial.ws.WSProperties.getProperty("WFS_CACHE_ID"); 
      String adminDBConnPoolcfg = oracle.spatial.ws.WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
      
      OracleConnection tempConn = null;
      
      // This local shadows the static field of the same name; everything below uses the local.
      CacheManager cacheManager = CacheLoader.getCache(cache_id);
      
      OracleConnection conn;
      // With no cache yet under this id, a connection is taken from the JNDI data source named by
      // WFS_ADMIN_CONN_NAME, used to load the cache, and kept for the rest of the request;
      // otherwise the connection held for the cache is used.
      if (cacheManager == null) {
        tempConn = (OracleConnection)((DataSource)(new InitialContext()).lookup(adminDBConnPoolcfg)).getConnection();            
        CacheLoader.load(cache_id, tempConn);
        cacheManager = CacheLoader.getCache(cache_id);
        conn = tempConn;
      } else {
        conn = (OracleConnection)CacheLoader.getCacheConnection(cache_id);
      }
      
      // Set before any body is written; every branch, including the exception report, returns XML.
      response.setContentType("text/xml");
      
      int featureTypeId=-1;
      ArrayList ftIds = new ArrayList();
      
      String xmlTypeColId = null;
      String xmlTypeWrapperColId = null;
      String requestName=null;
      String versStr=null;
      String service=null;
      // A value with a comma fills ftIds and leaves featureTypeId at -1, e.g. "3,7" gives [3, 7]
      // and "3," gives [3], so even one id with a trailing comma takes the multi-id path. A value
      // without a comma becomes featureTypeId. A non-numeric token throws NumberFormatException,
      // which ends in the exception report.
      if(request.getParameter("featureTypeId")!=null){
          if(request.getParameter("featureTypeId").indexOf(",")>-1){
              StringTokenizer st = new StringTokenizer(request.getParameter("featureTypeId"), ",");
              while (st.hasMoreTokens()) {
                 ftIds.add(new Integer(st.nextToken()));
              }
          }
          else
              featureTypeId=(new Integer(request.getParameter("featureTypeId"))).intValue();
      }
      if(request.getParameter("xmlTypeId")!=null)
          xmlTypeColId=request.getParameter("xmlTypeId");
      if(request.getParameter("xmlTypeWrapperId")!=null)
          xmlTypeWrapperColId=request.getParameter("xmlTypeWrapperId");
      
      // REQUEST, SERVICE and VERSION are matched by name case-insensitively, but their values are
      // kept as sent and compared exactly below.
      Enumeration e = request.getParameterNames();
      while (e.hasMoreElements() ) {
        String paramName = (String)e.nextElement();
        if(paramName!=null){
            if(paramName.toUpperCase().equals("REQUEST"))
              requestName=request.getParameter(paramName);
            if(paramName.toUpperCase().equals("SERVICE"))
              service=request.getParameter(paramName);
            if(paramName.toUpperCase().equals("VERSION"))
              versStr=request.getParameter(paramName);
        }
      }

      // GetCapabilities wins over every other parameter, so featureTypeId or xmlTypeId sent with
      // it are ignored; "getcapabilities" in lower case does not match and falls through to the
      // other branches.
      if (requestName != null && requestName.equals("GetCapabilities")) {
        if (service != null && service.equals("WFS")) {          
          GetCapabilitiesRequest gcr=new GetCapabilitiesRequest();
          // An empty accept list is given; only the VERSION value, possibly null, is set on the
          // request handed to negotiation.
          ArrayList acceptVersions = new ArrayList();
		  gcr.setAcceptVersions(acceptVersions);
          gcr.setVersion(versStr);
          
          // The negotiated version string decides which capabilities document
          // computeWFSCapabilities builds.
          String negotiateVersion=VersionNegotiation.negotiateVersion(conn,gcr,null,cacheManager,null);
          
          // Compute the Capabilities XML document using the 
          // function available in GetCapabilitiesProcess class
          XMLDocument doc =  oracle.spatial.wfs.GetCapabilitiesProcess.
                                        computeWFSCapabilities(conn,serviceUriPrefix+getUriPrefix,serviceUriPrefix+postUriPrefix, negotiateVersion,cacheManager);
          // Send the Capabilities XML document to the servlet output stream
          ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream();
          // Printed into a buffer first so the whole document goes out in one println, which also
          // appends a line separator.
          doc.getDocument().print(byteArrayOutputStream);                                
          byteArrayOutputStream.close();                     
          out.println(byteArrayOutputStream.toString());
          return;
        } else {
          // A GetCapabilities request whose SERVICE is missing or not exactly "WFS" ends in the
          // exception report.
          throw new Exception("SERVICE parameter needs to be provided."); 
        }
      }
      
      // xmlTypeId takes precedence over xmlTypeWrapperId and feature type ids. The id string is
      // parsed to an Integer because the cache's XMLType table is keyed by Integer, and the
      // column's stored schema is read under "xmlTypeXsd".
      if (xmlTypeColId != null) {
        Hashtable xmlTypeInfoHt = cacheManager.getXMLTypeInfoHt();
        XMLDocument xmlTypeXsdDoc=null;
        
        if (xmlTypeInfoHt.get(new Integer(xmlTypeColId)) != null) {
          xmlTypeXsdDoc = (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeColId))).get("xmlTypeXsd");
        } 
  
        // Send the XMLType column XSD to the servlet output stream
        ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
        xmlTypeXsdDoc.print(byteArrayOutputStream);
        byteArrayOutputStream.close();
        out.println(byteArrayOutputStream.toString());
        return;
      } else if (xmlTypeWrapperColId != null) {
        // The wrapper branch starts from the cached wrapper schema; the timestamp query below may
        // discard it and force regeneration.
        Hashtable xmlTypeInfoHt = cacheManager.getXMLTypeInfoHt();
        XMLDocument wrapperXsdDoc = null;
        if (xmlTypeInfoHt.get(new Integer(xmlTypeWrapperColId)) != null) {
          wrapperXsdDoc = (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperColId))).get("xmlTypeWrapperXsd"); 
        } 
        
        XMLType xtype=null;
        OraclePreparedStatement pstmt2 = null;
        OracleResultSet rs=null;
        String command=null;
        try {
          // Get the last update and last wrapper generation timestamps of the XMLType column
          command = " select lastUpdateTS, lastWrapperGenerateTS from MDSYS.WFS_FeatureTypeXMLCOLINFO$ " +
                            " where  id = ? ";
          pstmt2 = (OraclePreparedStatement)conn.prepareStatement(command);
          pstmt2.setInt(1, new Integer(xmlTypeWrapperColId).intValue()); 
          logger.finest("DB Command : " + command);
          logger.finest("Parameter 1 : " + new Integer(xmlTypeWrapperColId).intValue());
          rs = (OracleResultSet)pstmt2.executeQuery(); 
          
          // With no row, the cached wrapper is kept. Otherwise it is dropped if never generated or
          // older than the last update: updated at 10:05 and generated at 10:00 means regenerate,
          // and equal times mean reuse.
          if (rs.next()) {
            // A wrapper XSD older than the last update must be regenerated
            Timestamp lastUpdateTS = rs.getTimestamp(1);
            Timestamp lastWrapperGenerateTS = rs.getTimestamp(2);
            if (lastWrapperGenerateTS == null || lastUpdateTS.after(lastWrapperGenerateTS)) {
              wrapperXsdDoc = null;
            }
          }
        } finally {
          if (rs != null) {
            rs.close(); rs = null;
          }
          if (pstmt2 != null) {
            pstmt2.close(); pstmt2 = null;
          }
          // Runs in finally, after the result set and statement are closed, so it is reached
          // whether the query succeeds or throws.
          oracle.spatial.wfs.WFSUtil.
            clearPreparedCallableStatementsfromWLS(conn, command, true);
        }

        // Regeneration builds an XMLSchema from the column's cached xmlTypeXsd, using the
        // WFS_XSD_DIR property as the base URL for resolving references.
        if (wrapperXsdDoc == null) {
          Hashtable wrapperHt = (Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperColId));      
          XMLDocument xsdDocument= (XMLDocument)((Hashtable)xmlTypeInfoHt.get(new Integer(xmlTypeWrapperColId))).get("xmlTypeXsd"); 
          XSDBuilder xsdBuild = new XSDBuilder();
          XMLSchema schema = (XMLSchema)xsdBuild.build(xsdDocument,new URL(oracle.spatial.ws.WSProperties.getProperty("WFS_XSD_DIR")));
  
          // call the registerXMLTypeColumn method with the appropriate parameters
          String targetNS=(String)wrapperHt.get(CacheConstants.NAMESPACEURL);
          int ftId = (Integer)wrapperHt.get(CacheConstants.FEATURETYPEID);
          String colname =(String)wrapperHt.get(CacheConstants.COLUMNNAME);
          logger.debug("colName : " + colname);
          // The column name becomes a wrapper name built from feature type id, column name and
          // object path, e.g. id 5, "DOC", path [A, B] gives ft_5_DOC_A_B.
          colname = generateWrapperColName(ftId, colname, (ArrayList)wrapperHt.get(CacheConstants.OBJPATHINFO));
          logger.debug("wrapperColName : " + colname);
          // May be null when the schema has no target namespace at all; see getRootElemName.
          String rootElemName = getRootElemName(schema);
          logger.debug("rootElemName : " + rootElemName);
          XMLDocument wrapperDoc = oracle.spatial.wfs.WFSAdmin.
                 registerXMLTypeColumn(schema,rootElemName,targetNS,colname,
                                       xmlTypeWrapperColId,
                                       webLogicDir);        
          ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
          wrapperDoc.print(byteArrayOutputStream);
          byteArrayOutputStream.close();
          logger.debug("wrapper XSD: " + byteArrayOutputStream.toString());
          String wrapperXSDStr = byteArrayOutputStream.toString();
          
          // Store the wrapper XSD in mdsys.WFS_FeatureTypeXMLCOLINFO$
          // under the xsdWrapperDesc column of this XMLType column
          xtype = new XMLType(conn,wrapperXSDStr);
          try {
            command = " update MDSYS.WFS_FeatureTypeXMLCOLINFO$ set " +
                               " xsdWrapperDesc = ?, lastWrapperGenerateTS = sysdate " +
                               " where id = ? ";
            pstmt2 = (OraclePreparedStatement)conn.prepareStatement(command);
            pstmt2.setObject(1, xtype);
            pstmt2.setInt(2, new Integer(xmlTypeWrapperColId).intValue());
            logger.finest("DB Command : " + command);
            logger.finest("Parameter : 1 :" + xtype.getStringVal());
            logger.finest("Parameter : 2 :" + new Integer(xmlTypeWrapperColId).intValue());
            pstmt2.executeUpdate();
          } finally {
            if (pstmt2 != null) {
              pstmt2.close();
              pstmt2 = null;
            }
            oracle.spatial.wfs.WFSUtil.
              clearPreparedCallableStatementsfromWLS(conn, command, true);            
          }
          // The response is written before the cache is updated; the cache entry is stored under
          // the same key the branch reads from, so the next request can start from it.
          out.println(wrapperXSDStr);
          wrapperHt.put("xmlTypeWrapperXsd",wrapperDoc);
          return;
        } else {
          ByteArrayOutputStream byteArrayOutputStreamWrapper =  new ByteArrayOutputStream();
          wrapperXsdDoc.print(byteArrayOutputStreamWrapper);
          byteArrayOutputStreamWrapper.close();
          out.println(byteArrayOutputStreamWrapper.toString());                     
          return;
        }
      }
      else {
        // Reached only when none of the identifying parameters were sent.
        if (featureTypeId == -1 && ftIds.size() == 0) {
          throw new Exception("Invalid input provided."); 
        }
        //if this is a DescribeFeatureType request having multiple FeatureTypeIds: Pick the XSD reference from any of the feature types and extract the elements which correspond to featureTypeIds.
        if(ftIds.size()>0){
          String ftName;
          ArrayList qualifiedNames = new ArrayList();
          Document xsdDoc=null;
          for (int i = 0; i < ftIds.size(); i++) {
            featureTypeId = ((Integer)ftIds.get(i)).intValue();
            ftName = (String)cacheManager.getFtIdNameMap().get(ftIds.get(i));
            qualifiedNames.add(cacheManager.getNameSegment(ftName));
            if(xsdDoc==null){
              // Pick the XSD reference from any of the feature types
              String xsdRef = cacheManager.getftXSDRef(ftName);
              xsdDoc=cacheManager.getftRefXSD(xsdRef);
            }
          }
          oracle.spatial.wfs.DescribeFeatureTypeProcess.removeRedundantXSDElements(xsdDoc,qualifiedNames);
          
          ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
          ((XMLDocument)xsdDoc).print(byteArrayOutputStream);
          byteArrayOutputStream.close();
          
          out.println(byteArrayOutputStream.toString());
          return;
        }
        else{
          //else it is a DescribeFeatureType request having a single FeatureTypeId.
          String fullQualifiedFtName = (String)cacheManager.getFtIdNameMap().get(new Integer(featureTypeId));
          if (fullQualifiedFtName == null) {
            throw new Exception("Invalid feature type id provided."); 
          }
          String ftNsUrl = CacheManager.getNsUrlSegment(fullQualifiedFtName);
          String ftName = cacheManager.getNameSegment(fullQualifiedFtName);
          
          // Document-based feature types skip generation: with no XSD reference the cached
          // DESCRIBEFEATURETYPE document is sent as is; with one, the referenced schema is pruned
          // to this feature type's name before sending.
          if (cacheManager.isDocBasedFeatureType(fullQualifiedFtName)) {
            String xsdRef = cacheManager.getftXSDRef(fullQualifiedFtName);
            if (xsdRef == null) {
              Document xsdDoc=(Document)((Hashtable)cacheManager.
                        getFeatureTypeTable().get(fullQualifiedFtName)).
                        get(CacheConstants.DESCRIBEFEATURETYPE);
              ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
              ((XMLDocument)xsdDoc).print(byteArrayOutputStream);
              byteArrayOutputStream.close();
              out.println(byteArrayOutputStream.toString());
              return;
            } else {
              ArrayList qualifiedNames = new ArrayList();
              qualifiedNames.add(cacheManager.getNameSegment(fullQualifiedFtName));
              Document xsdDoc=cacheManager.getftRefXSD(xsdRef);
              oracle.spatial.wfs.DescribeFeatureTypeProcess.removeRedundantXSDElements(xsdDoc,qualifiedNames);
              ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
              ((XMLDocument)xsdDoc).print(byteArrayOutputStream);
              byteArrayOutputStream.close();
              out.println(byteArrayOutputStream.toString());                     
              return;
            }
          } 
          
          cacheManager.printTable();
  
          Hashtable featureTypeHt = (Hashtable)cacheManager.getFeatureTypeTable().get(fullQualifiedFtName);
          
          logger.debug("fullQualifiedFtName  : " + fullQualifiedFtName);
          if (featureTypeHt == null) {
            throw new Exception("Invalid feature type id provided."); 
          }
          XMLElement xmlElem;
          // A relational feature type's schema is regenerated when none is cached or its
          // generation time is before the last feature update, e.g. generated at 09:00 and updated
          // at 09:30 means regenerate; equal times mean the cached one is reused.
          if (featureTypeHt.get(CacheConstants.DESCRIBEFEATURETYPE) == null || ((Timestamp)featureTypeHt.get(CacheConstants.LASTDESCRIBEFEATURETYPEGENTS)).before((Timestamp)featureTypeHt.get(CacheConstants.LASTFEATUREUPDATETS))) {
            // Generation always asks for version 1.0.0, whatever VERSION the request carried.
            xmlElem =(XMLElement)(oracle.spatial.wfs.DescribeFeatureTypeProcess.generateFeatureTypeXSD(conn,ftNsUrl,ftName,cacheManager,webLogicDir,"1.0.0").getDocumentElement());
            // One anonymous PL/SQL block stores the schema, stamps the generation time with
            // sysdate and reads both timestamps back in one round trip. Bind 1 is the schema,
            // binds 2 and 3 the id, and binds 4 and 5 the OUT timestamps.
            String paramOut = " declare t1 timestamp(6); t2 timestamp(6); " +
                                   "begin " + 
                                   " update mdsys.WFS_FeatureType$ set " + 
                                   " DESCRIBEFEATURETYPE = ?, " +  
                                   " LASTDESCRIBEFEATURETYPEGENTS = sysdate " + 
                                   " where featureTypeId = ?; " +  
                                   " select LASTDESCRIBEFEATURETYPEGENTS, LASTFEATUREUPDATETS into t1, t2 from mdsys.WFS_FeatureType$ where featureTypeId = ?; " + 
                                   " ? := t1; ?:= t2; " + 
                                   " end; ";
            
            OracleCallableStatement cstmt = null;
            Timestamp newDescribeFeatureTypeGenTS = null;
            Timestamp newFeatureTypeUpdateTS = null;
            try {
              // Store the generated XSD and read back the timestamps
              cstmt = (OracleCallableStatement)conn.prepareCall(paramOut);
              // The generated document is printed to a string because XMLType is built from its
              // text.
              StringWriter sw = new StringWriter();
              PrintWriter pw = new PrintWriter(sw);
              ((XMLDocument)xmlElem.getOwnerDocument()).print(pw);
              String xmlDocAsString = sw.toString();           
              XMLType xtype = new XMLType(conn,xmlDocAsString);
              cstmt.setObject(1, xtype);
              cstmt.setInt(2, featureTypeId);
              cstmt.setInt(3, featureTypeId);
              cstmt.registerOutParameter(4, java.sql.Types.TIMESTAMP);
              cstmt.registerOutParameter(5, java.sql.Types.TIMESTAMP);
              logger.finest("DB Command :" + paramOut);
              logger.finest("Parameter 1 :  " + xtype.getStringVal());
              logger.finest("Parameter 2 :  " + featureTypeId);
              logger.finest("Parameter 3 :  " + featureTypeId);
              logger.finest("Parameter 4 :  OUT Types.TIMESTAMP");
              logger.finest("Parameter 5 :  OUT Types.TIMESTAMP");
              cstmt.execute();
              newDescribeFeatureTypeGenTS = cstmt.getTimestamp(4);            
              newFeatureTypeUpdateTS = cstmt.getTimestamp(5);            
            } finally {
              if (cstmt != null) {
                cstmt.close(); cstmt = null;
              }
              // In finally, so it runs after the statement is closed even when execution throws.
              oracle.spatial.wfs.WFSUtil.
                clearPreparedCallableStatementsfromWLS(conn, paramOut, false);            
            }
            // The cache takes the database's own timestamps, so the comparison at the top of this
            // branch uses the server's values next time; null results leave the old entries.
            if (newDescribeFeatureTypeGenTS != null) {
              featureTypeHt.put(CacheConstants.LASTDESCRIBEFEATURETYPEGENTS, 
                                newDescribeFeatureTypeGenTS);
            }
            if (newFeatureTypeUpdateTS != null) {
              featureTypeHt.put(CacheConstants.LASTFEATUREUPDATETS, 
                                newFeatureTypeUpdateTS);
            }
            if (xmlElem!=null )
            	featureTypeHt.put(CacheConstants.DESCRIBEFEATURETYPE,(XMLDocument)xmlElem.getOwnerDocument());
            
          } else {
            // Reuse path: the cached document is sent without touching the database.
            xmlElem = (XMLElement)((XMLDocument)featureTypeHt.get(CacheConstants.DESCRIBEFEATURETYPE)).getDocumentElement();
          }
  
          ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
          ((XMLDocument)xmlElem.getOwnerDocument()).print(byteArrayOutputStream);
          byteArrayOutputStream.close();
          out.println(byteArrayOutputStream.toString());
        }
      }
    }catch(Exception ex){
      // Every failure, whatever its type, becomes a single report with the fixed code WFS-1042;
      // the exception itself only goes to the log.
      logger.fatal(ex);
      XMLDocument doc = new XMLDocument();  

      // Create the root element ServiceExceptionReport with required elements and 
      // attributes. 
      XMLElement sesElem =
        (XMLElement)doc.createElementNS(CacheConstants.OGC_URL,"ogc:ServiceExceptionReport");
      doc.setEncoding("UTF-8");
      sesElem.setAttribute("version","1.2.0");
      // Declares the xsi prefix so the xsi:schemaLocation attribute set next is bound to a
      // namespace.
      sesElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", 
                             CacheConstants.XSI_URL);

      // The location uses WFSConstants.XSD_DIR, which is empty if setConstants never ran.
      sesElem.setAttribute("xsi:schemaLocation", "http://www.opengis.net/ogc " 
                             + WFSConstants.XSD_DIR + "OGC-exception.xsd");

      doc.appendChild(sesElem);

      // Used both as the code attribute and as the key for the message text.
      String exceptionCode = "WFS-1042";
      XMLElement seElem =
        (XMLElement)doc.createElementNS(CacheConstants.OGC_URL,"ogc:ServiceException");
      sesElem.appendChild(seElem);

      seElem.setAttribute("code",exceptionCode);

      Text tnode =
        doc.createTextNode(oracle.spatial.wfs.WFSProcessor.getExceptionCode(exceptionCode));

      seElem.appendChild(tnode);
      ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
      ((XMLDocument)sesElem.getOwnerDocument()).print(byteArrayOutputStream);
      byteArrayOutputStream.close();
      out.println(byteArrayOutputStream.toString());
    }
  }

  /**
   * Joins "ft_", the id, "_" and the column name, then adds "_" plus each object path entry in
   * list order; e.g. 5, "DOC", [A, B] gives ft_5_DOC_A_B. A null or empty path gives ft_5_DOC.
   */
  public String generateWrapperColName(int ftId, String colName,
                                             ArrayList objPathInfoAl) {
    String wrapperColName = "";
    wrapperColName += "ft_"+ftId+"_"+colName;
    if (objPathInfoAl != null) {
      for (int j = 0; j < objPathInfoAl.size(); j++) {
        wrapperColName += "_"+(String)objPathInfoAl.get(j);
      } 
    }
    return wrapperColName;
  }

  /**
   * Returns the name of the first element in the schema for its target namespace: with an empty
   * namespace it reads the schema node stored under the "" key, with a non-empty one it asks for
   * the inner schema of that namespace, and with a null namespace it returns null. An empty
   * element set throws ArrayIndexOutOfBoundsException.
   */
  public String getRootElemName(XMLSchema schema) {
    String rootElemName = "";
    String schemaTargetNS = schema.getSchemaTargetNS();
    if (schemaTargetNS == null || schemaTargetNS.equals("")) {
      if ("".equals(schemaTargetNS)) {
        rootElemName = ((XSDElement)((XMLSchemaNode)schema.getXMLSchemaNodeTable().get("")).getElementSet()[0]).getName();
      } else {
        return null;
      }
    } else {
      XMLSchema innerSchema = schema.getSchemaByTargetNS(schemaTargetNS);
      rootElemName = ((XSDElement)innerSchema.getElementSet()[0]).getName();
    }
    
    return rootElemName;
  }
  
  public String getServletInfo() {
    return 
      "Supports HTTP GET interface for a) GetCapabilities Request for SOAP " + 
      "interface based WFS b) Feature type XSDs and c) XSDs related to " + 
      "XMLType column for relational-based feature types.";
  }
  
  /**
   * doGet passes this value to WSProperties.getProperties, so overriding it in a subclass changes
   * the flag sent with every request.
   */
  public boolean isXMLInterface() {
    return false;
  } 
  
  /**
   * Order matters: WSProperties must know the root and config path before logging is set up and
   * constants are read, and the driver is registered before the cache is loaded. Any exception is
   * only logged, so the servlet still starts, and doGet then loads a missing cache on demand.
   */
  public void init(ServletConfig config)
                     throws ServletException {
        try{
          String realPath=config.getServletContext().getRealPath("/");
          oracle.spatial.ws.WSProperties.setRootPath(realPath);
          oracle.spatial.ws.WSProperties.setPath(realPath+"/WEB-INF/conf/WSConfig.xml");
          oracle.spatial.ws.WSProperties.setLogProperties();
          // the XML interface reads the same directories and timeout
          setConstants();
          DriverManager.registerDriver(new OracleDriver());
          oracle.spatial.ws.CacheLoader.loadCache();
        }catch (Exception ex) { logger.error(ex); }
  }  
  
  /**
   * Synchronized so concurrent requests and init do not fill WFSConstants at the same time. Each
   * value is filled only while it still holds its default, "" for the directories and 10 for the
   * timeout. XSD_DIR is filled first because the GML3 and exception schema directories fall back
   * to it when their own properties give an empty string. A configured timeout of 10 is read again
   * on every call.
   */
  private static synchronized void setConstants() {
    if (WFSConstants.XSD_DIR.equals(""))
      WFSConstants.XSD_DIR=oracle.spatial.ws.WSProperties.getProperty("WFS_XSD_DIR");    
    if (WFSConstants.GML3_DIR.equals(""))
      WFSConstants.GML3_DIR=oracle.spatial.ws.WSProperties.getProperty("GML3_XSD_DIR");
    if (WFSConstants.GML3_DIR.equals(""))
      WFSConstants.GML3_DIR=WFSConstants.XSD_DIR;
    if (WFSConstants.WFS_EX_XSD_DIR.equals(""))
      WFSConstants.WFS_EX_XSD_DIR=oracle.spatial.ws.WSProperties.getProperty("WFS_EX_XSD_DIR");
    if (WFSConstants.WFS_EX_XSD_DIR.equals(""))
      WFSConstants.WFS_EX_XSD_DIR = WFSConstants.XSD_DIR;
    if (WFSConstants.QUERYTIMEOUT == 10)
      WFSConstants.QUERYTIMEOUT =
          new Integer(oracle.spatial.ws.WSProperties.getProperty("QUERY_TIMEOUT")).intValue();
  }
}
