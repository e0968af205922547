/*
 * Runs the Update operation of a Transaction for one feature type, or for each type the request
 * lists. It first selects the keys of the rows the filter matches and fails with WFS-1053 when
 * another live lock token holds one of them. Then it builds one "column = ?" clause per
 * wfs:Property and runs a single UPDATE that reuses the same filter. The affected count is added
 * to the shared TransactionResponse. When the table is cached and rows matched, it appends key
 * criteria to metaDataList so the row cache can reload those rows.
 */
package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.geometry.DataException;
import oracle.spatial.util.GML3g;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Update operation of a Transaction: sets each wfs:Property's column on the rows its filter
 * selects, unless another lock holds one, and records their keys for the row cache reload.
 */
public class ProcessUpdate
{
  public static void processUpdate(Connection conn, String lockId, UpdateRequest request,
                                   WFSRequest input, TransactionResponse response, int index,
                                   ArrayList metaDataList)
    throws SQLException, DataException, WFSException
  {
    // The type's cache key is its namespace URL, CacheConstants.NS_SEP and its name.
    update(conn, lockId, request, request.getTypeNameNSURL() + CacheConstants.NS_SEP +
           request.getTypeName(), input, response, metaDataList);
  }

  public static void processUpdateMT(Connection conn, String lockId, UpdateRequest request,
                                     WFSRequest input, TransactionResponse response, int index,
                                     ArrayList metaDataList)
    throws SQLException, DataException, WFSException
  {
    // Every listed type gets the same properties and filter, each with its own UPDATE.
    for (int i = 0; i < request.getTypeNames().size(); i++)
      update(conn, lockId, request, request.getTypeNameNSURLs().get(i) + CacheConstants.NS_SEP +
             request.getTypeNames().get(i), input, response, metaDataList);
  }

  static void update(Connection conn, String lockId, UpdateRequest request, String ftNsName,
                     WFSRequest input, TransactionResponse response, ArrayList metaDataList)
    throws SQLException, DataException, WFSException
  {
    CacheManager manager = input.getCacheManager();
    ArrayList keyRows = new ArrayList();
    // Keys are selected before the UPDATE, so they name the rows as the filter matched them before
    // any set column changes. The lock check also runs first, so a conflict stops the operation
    // before any row is written. A lockId of null falls back to the token this transaction holds.
    ArrayList keys = WFSProcessor.affectedKeys(conn, input, lockId != null ? lockId : response.getLockId(),
                                               request.getFilter(), ftNsName, keyRows);
    ArrayList sets = new ArrayList();
    ArrayList binds = new ArrayList();
    // Each property adds one set clause and one bind at the same position, so the n-th "?" of the
    // SET list gets the n-th bind.
    for (int i = 0; i < request.getProperties().size(); i++)
    {
      Element property = (Element)request.getProperties().get(i);
      Node name = null, value = null;
      // Name and Value are found by local name, and the last of each wins. A Property without
      // Value leaves value null, which sets the column to null.
      for (Node n = property.getFirstChild(); n != null; n = n.getNextSibling())
        if ("Name".equals(n.getLocalName()))
          name = n;
        else if ("Value".equals(n.getLocalName()))
          value = n;
      Hashtable attr = GetFeatureProcess.attr(input, ftNsName, name.getTextContent(), manager);
      sets.add(attr.get(CacheConstants.COLUMNNAME) + " = ?");
      // A geometry column binds a SPATIAL_TYPE CacheItem built from the first non-whitespace child
      // of Value. An empty Value gives null content.
      if (CacheConstants.SPATIAL_COL_TYPE.equals(attr.get(CacheConstants.ATTRTYPE)))
      {
        CacheItem geometry = new CacheItem();
        geometry.setType(CacheConstants.SPATIAL_TYPE);
        Node gml = value == null ? null : WFSProcessor.getFirstNonWSChildNode(value);
        geometry.setContent(gml == null ? null : GML3g.fromNodeToGeometry(gml));
        binds.add(geometry);
      }
      else
        binds.add(GetFeatureProcess.value(attr, value == null ? null : value.getTextContent()));
    }
    // The filter's binds are appended after the set binds in the same list, matching the order of
    // the placeholders: "update T t set A = ?, B = ? where ..." binds [a, b, filter values...].
    String where = GetFeatureProcess.translateFilter(input, (Element)request.getFilter(), ftNsName, manager, binds);
    String sql = "update " + manager.getFeatureTableName(ftNsName) + " t set " + String.join(", ", sets) +
      (where == null ? "" : " where " + where);
    response.totalUpdated += WFSProcessor.update(conn, manager, sql, binds);
    // Reload criteria are built with opType 2 only when the table is cached and at least one row
    // matched, so keyCriteria never gets an empty row list here.
    if (manager.isTableCached(manager.getFeatureTableName(ftNsName)) && keys.size() > 0)
      metaDataList.add(WFSProcessor.keyCriteria(2, ftNsName, keyRows, manager.getKeyColumns(ftNsName)));
    response.setStatusSuccess(true);
  }
}
