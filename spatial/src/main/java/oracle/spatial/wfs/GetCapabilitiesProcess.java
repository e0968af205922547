/*
 * Answers a WFS GetCapabilities request. execute takes the parsed request from the WFSRequest,
 * builds a response and stores it in the WFSResult under type GET_CAPABILITIES. Building reports
 * WFS-1041 when the cache holds no feature types; otherwise it negotiates a version and loads that
 * version's capabilities template. The template is read from the MDSYS.WFS_CapabilitiesInfo$ row
 * for the version or deep-cloned from the CacheManager's cached document. The version-specific
 * class then fills it in: GetCapabilitiesProcess10 for "1.0.0" and GetCapabilitiesProcess11 for
 * "1.1.0".
 */
package oracle.spatial.wfs;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;

public class GetCapabilitiesProcess  
{
  protected WFSRequest  input;
  protected Connection  conn;
  protected WFSResult   wfsResult;

  static Logger
    logger = Logger.getLogger( "oracle.spatial.wfs.GetCapabilitiesProcess");


  public GetCapabilitiesProcess(WFSRequest p_input,
                                Connection p_conn,
                                WFSResult  p_wfsResult)
      throws WFSException
  {
     input      = p_input;
     conn       = p_conn;
     wfsResult  = p_wfsResult;
  }


  public void execute()
    throws SQLException, XSLException, RuntimeException, WFSException, Exception
  {
    // The cast requires that the WFSRequest was parsed as a GetCapabilities operation.
    GetCapabilitiesRequest  request = (GetCapabilitiesRequest)input.getRequest();
    
    GetCapabilitiesResponse response = new GetCapabilitiesResponse();

    GetCapabilitiesProcess.generateGetCapabilitiesRoot(conn, request, response,
                                             input.getCacheManager(), input);
    
    wfsResult.setType(WFSConstants.GET_CAPABILITIES);
    wfsResult.setResult(response);
  }


  protected static void generateGetCapabilitiesRoot(Connection conn,
                            GetCapabilitiesRequest  p_request,
                            GetCapabilitiesResponse p_response,
                            CacheManager manager,
                            WFSRequest  p_wfsRequest)
    throws SQLException, XSLException,
           IOException,  WFSException, Exception
  {
    if (manager.getFeatureTypeTable().size() == 0)
    {
      WFSProcessor.throwWFSException(p_wfsRequest, "WFS-1041", null);
      return;
    }

    // The negotiated version selects both the database row and the template filler used below.
    String version = VersionNegotiation.negotiateVersion(conn, p_request,
                                              p_response, manager, p_wfsRequest);

    // Retrieve the template to handle
    XMLDocument xmlDoc1 = GetCapabilitiesProcess.computeWFSCapabilities(conn, p_wfsRequest.getGetBaseURI(),
                               p_wfsRequest.getPostBaseURI(), version, manager);
    p_response.setXMLDocument(xmlDoc1);
  }


  /**
   * Passes null base URLs; for version 1.0.0 the filler then leaves the template's OnlineResource
   * and endpoint URLs as they are.
   */
  public static XMLDocument computeWFSCapabilities(Connection conn, String version,
                                                   CacheManager manager)
    throws SQLException, XSLException, IOException, Exception
  {
     return computeWFSCapabilities(conn, null, null, version, manager);
  }


  public static XMLDocument computeWFSCapabilities(Connection conn,
               String baseURL, String postBaseURL, String version,
               CacheManager manager)
    throws SQLException, XSLException, IOException, Exception
  {
    Timestamp lastUpdateTS = null;
    OraclePreparedStatement pstmt = null;
    OracleResultSet    rset = null;
    XMLDocument xmlDoc = null;
    String sql = null;

    try
    {
      sql = " select LASTCAPABILITYINFOUPDTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$" +
        " where WFS_VERSION = ?";

      pstmt = (OraclePreparedStatement) conn.prepareStatement(sql);
      pstmt.setString(1, version);

      logger.finest("DB Command :  " + sql);
      rset = (OracleResultSet) pstmt.executeQuery();

      // When no row exists for the version, xmlDoc stays null and the 1.0.0 filler returns that
      // null unchanged.
      if (rset.next()) {

        if (rset.getTimestamp(1) != null)
          lastUpdateTS = rset.getTimestamp(1);

        // reuse the cached capabilities unless the stored template is newer
        if (lastUpdateTS != null && manager.getCapabilitiesUpdateTS() != null) {
          // With both timestamps present, the stored template is read when it is newer than the
          // cache's timestamp, when no cached document exists, or when the version sorts after
          // "1.0.0". For example, "1.1.0" compares greater, so a 1.1.0 request always reads the
          // stored template. compareTo is a plain string comparison, not a numeric one.
          if (lastUpdateTS.after(manager.getCapabilitiesUpdateTS()) || manager.getCapabilitiesInfo() == null 
            || version.compareTo("1.0.0") > 0) {
             // A null template column falls back to the cached document when one exists.
             if (rset.getOPAQUE(2) != null)
              xmlDoc = (XMLDocument)XMLType.createXML(rset.getOPAQUE(2)).getDocument();
            else if (manager.getCapabilitiesInfo() != null)
              xmlDoc = (XMLDocument)manager.getCapabilitiesInfo().cloneNode(true);
          } else {
            // The clone is deep so that filling in placeholders never alters the cached document
            // shared by later requests.
            if (manager.getCapabilitiesInfo() != null)
              xmlDoc = (XMLDocument)manager.getCapabilitiesInfo().cloneNode(true);
          }

        }
        else
        {
          /* Need to check if CAPABILITIES is null */
          if (rset.getOPAQUE(2) != null)
            xmlDoc = (XMLDocument)XMLType.createXML(rset.getOPAQUE(2)).getDocument();
          else if (manager.getCapabilitiesInfo() != null)
            xmlDoc = (XMLDocument)manager.getCapabilitiesInfo().cloneNode(true);
        }
    }
    }
    finally
    {
      // Closing in finally releases the statement even when a read or parse throws.
      if (rset != null) { rset.close(); }
      if (pstmt != null) { pstmt.close(); }
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }

    // Any version other than these two throws only after the statement has been closed, and
    // without reaching a template filler.
    if (version.equals("1.0.0"))
      xmlDoc = GetCapabilitiesProcess10.parsing_template(manager, xmlDoc,
                                                         baseURL, postBaseURL);
    else if (version.equals("1.1.0"))
      xmlDoc = GetCapabilitiesProcess11.parsing_template(manager, xmlDoc,
                                                         baseURL, postBaseURL);
    else
      throw new Exception("Version not understood properly");

    
    return xmlDoc;
  }
}
