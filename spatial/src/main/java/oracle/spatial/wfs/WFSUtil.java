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

  /** A property of typeList (a feature type's ATTRS) that is neither a geometry nor an array. */
  public static boolean isTagTypeSimple(String tagName, ArrayList typeList, boolean isInsert,
                                        WFSRequest request)
  {
    java.util.Hashtable attr = WFSProcessor.attrOf(tagName, typeList);
    return attr != null && !WFSProcessor.isTagTypeArray(tagName, typeList, isInsert, request)
      && !oracle.spatial.ws.cache.CacheConstants.SPATIAL_COL_TYPE.equals(attr.get(oracle.spatial.ws.cache.CacheConstants.ATTRTYPE));
  }
}
