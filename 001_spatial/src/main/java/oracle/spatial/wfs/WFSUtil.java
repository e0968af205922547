package oracle.spatial.wfs;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Small helpers shared by the WFS operations.
 */
public class WFSUtil
{
  /**
   * Application servers that cache prepared and callable statements per connection are told here
   * to drop the statement for sql. The servlet container used here keeps no such cache, so there
   * is nothing to clear.
   */
  public static void clearPreparedCallableStatementsfromWLS(Connection conn, String sql,
                                                            boolean prepared)
  {
  }

  public static boolean isNotIn(String value, ArrayList list)
  {
    return !list.contains(value);
  }

  public static boolean isTagTypeSimple(String tagName, ArrayList typeList, boolean isInsert,
                                        WFSRequest request)
  {
    throw new UnsupportedOperationException("Transaction: Insert, Update, Delete and lock release (job J10)");
  }
}
