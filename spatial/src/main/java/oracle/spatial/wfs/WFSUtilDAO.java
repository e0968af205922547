/*
 * Looks up the expiry interval stored with a lock token and sets the token's expiry timestamp to
 * the current time plus that interval. The select runs on a prepared statement that is closed in
 * finally, and only after that does the update run through WFSProcessor.execute with bound values.
 */
package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.spatial.util.Logger;

/**
 * Database helpers of the lock tokens.
 */
public class WFSUtilDAO
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSUtilDAO");

  /** The token expires again its expiryMinutes from now. */
  public static void resetTokenExpiry(Connection conn, String lockId) throws SQLException
  {
    String sql = "select expiryMinutes from MDSYS.WFS_LockTokens$ where lockId = ?";
    PreparedStatement ps = conn.prepareStatement(sql);
    int minutes = 0;
    try
    {
      ps.setString(1, lockId);
      logger.finest("DB Command : " + sql);
      ResultSet rs = ps.executeQuery();
      // An unknown lockId leaves the method here without any update, though the finally block
      // still closes the statement.
      if (!rs.next())
        return;
      minutes = rs.getInt(1);
    }
    finally
    {
      ps.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
    // The long literal makes the product long arithmetic; for example 30 minutes adds 1,800,000 ms
    // to the current time.
    WFSProcessor.execute(conn, "update MDSYS.WFS_LockTokens$ set expiry = ? where lockId = ?",
      new Object[] { new Timestamp(System.currentTimeMillis() + minutes * 60000L), lockId });
  }
}
