package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheManager;

/**
 * Picks the WFS version of a GetCapabilities answer among the versions that have a capabilities
 * template: the first supported entry of AcceptVersions (none supported is an error); otherwise the
 * VERSION asked for when supported, the highest below it when not, the lowest when it is below all,
 * and the highest when no version is asked for.
 */
public class VersionNegotiation
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.VersionNegotiation");

  public static String negotiateVersion(Connection conn, GetCapabilitiesRequest request,
                                        GetCapabilitiesResponse response, CacheManager manager,
                                        WFSRequest wfsRequest)
    throws SQLException, WFSException
  {
    String version = negotiateVersion(supportedVersions(conn), request, wfsRequest);
    logger.finest("negotiated version : " + version);
    if (response != null)
      response.setVersion(version);
    return version;
  }

  static String negotiateVersion(ArrayList supported, GetCapabilitiesRequest request,
                                 WFSRequest wfsRequest)
    throws WFSException
  {
    ArrayList accept = request.getAcceptVersions();
    if (accept != null && accept.size() > 0)
    {
      for (int i = 0; i < accept.size(); i++)
        if (supported.contains(((String)accept.get(i)).trim()))
          return ((String)accept.get(i)).trim();
      WFSProcessor.throwWFSException(wfsRequest, "WFS-1050", null);
    }
    String highest = (String)supported.get(supported.size() - 1);
    String asked = request.getVersion();
    if (asked == null || supported.contains(asked))
      return asked == null ? highest : asked;
    String result = (String)supported.get(0);
    for (int i = 0; i < supported.size(); i++)
      if (compare((String)supported.get(i), asked) < 0)
        result = (String)supported.get(i);
    return result;
  }

  /** The versions of the stored capabilities templates, lowest first. */
  static ArrayList supportedVersions(Connection conn) throws SQLException
  {
    ArrayList versions = new ArrayList();
    String sql = "select WFS_VERSION from MDSYS.WFS_CapabilitiesInfo$";
    PreparedStatement pstmt = null;
    try
    {
      pstmt = conn.prepareStatement(sql);
      logger.finest("DB Command : " + sql);
      ResultSet rs = pstmt.executeQuery();
      while (rs.next())
      {
        int pos = 0;
        while (pos < versions.size() && compare((String)versions.get(pos), rs.getString(1)) < 0)
          pos++;
        versions.add(pos, rs.getString(1));
      }
    }
    finally
    {
      if (pstmt != null) pstmt.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
    return versions;
  }

  /** Compares dotted version numbers part by part, e.g. 1.0.0 before 1.1.0 before 1.10.0. */
  static int compare(String a, String b)
  {
    String[] pa = a.trim().split("\\.");
    String[] pb = b.trim().split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++)
    {
      int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
      int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
      if (x != y)
        return x < y ? -1 : 1;
    }
    return 0;
  }
}
