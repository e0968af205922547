package oracle.spatial.wfs;

import java.sql.Connection;

/**
 * Database helpers of the lock tokens.
 */
public class WFSUtilDAO
{
  public static void resetTokenExpiry(Connection conn, String lockId)
  {
    throw new UnsupportedOperationException("LockFeature and GetFeatureWithLock (job J9)");
  }
}
