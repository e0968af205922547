/*
 * Keeps in memory the WFS metadata read from the MDSYS tables and, on request, the rows of feature
 * tables. loadWFSMetaData reads the feature types, all of them or one, then each type's
 * attributes, then reloads the XMLType column info and the referenced XSDs. loadTable fills the
 * row cache through selectRows and keys each row with rowKey. Every query goes through query,
 * which prepares, binds and logs; each caller closes the statement through the result set in a
 * finally block. Most accessors look up the per-type Hashtable through ft and throw
 * NullPointerException for a type that is not loaded.
 */
package oracle.spatial.ws.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.util.Logger;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The WFS metadata cache: the feature types (keyed "nsUrl<name", see CacheConstants.NS_SEP), the
 * XMLType column schemas, the capabilities template, and the rows of the cached feature tables
 * (keyed by table name, then by the key column values joined with PK_SEPARATOR_VAL). Loaded from
 * the MDSYS tables under the metadata writer lock; each cached table has its own data lock.
 */
public class CacheManager
{
  static Logger logger = Logger.getLogger("oracle.spatial.ws.cache.CacheManager");

  /** Key of a feature type's property list: Hashtables of TAGNAME, COLUMNNAME, ATTRTYPE, ... */
  public static String ATTRS = "attrs";

  /**
   * Maps each feature type key to its property Hashtable. ftIdNameMap is the inverse map from id
   * to key, and both are updated together on load and on single-type removal.
   */
  Hashtable featureTypeTable = new Hashtable();
  Hashtable ftIdNameMap = new Hashtable();
  /**
   * Keyed by the row id of WFS_FeatureTypeXMLCOLINFO$, not by feature type id; a reload overwrites
   * entries but never removes them.
   */
  Hashtable xmlTypeInfoHt = new Hashtable();
  /**
   * Maps a table name (DATAPOINTER) to a Hashtable from rowKey string to a row of column name to
   * CacheItem; two feature types on the same table share one row map.
   */
  Hashtable featureTableContent = new Hashtable();
  Hashtable ftRefXSDs = new Hashtable();
  XMLDocument capabilitiesInfo;
  Timestamp capabilitiesUpdateTS;
  /**
   * Changed only through setCacheLoaded; the load methods here never set it.
   */
  boolean cacheLoaded = false;

  /**
   * Only the write side is used here. Because it is reentrant, a thread that already holds it can
   * still call loadWFSMetaData with takeLock true without blocking itself.
   */
  ReentrantReadWriteLock mdLock = new ReentrantReadWriteLock();
  Hashtable dataLocks = new Hashtable();

  public boolean IsCacheLoaded()
  {
    return cacheLoaded;
  }

  public void setCacheLoaded(boolean loaded)
  {
    cacheLoaded = loaded;
  }

  public void writerMDLock()
  {
    mdLock.writeLock().lock();
  }

  public void writerMDUnLock()
  {
    mdLock.writeLock().unlock();
  }

  /**
   * Synchronized so two threads asking for the same new key cannot both create a lock and end up
   * locking different objects.
   */
  public synchronized void initDataLocks(String ftNsName)
  {
    if (dataLocks.get(ftNsName) == null)
      dataLocks.put(ftNsName, new ReentrantReadWriteLock());
  }

  public void writerDataLock(String ftNsName)
  {
    // Creating the lock first means the cast below never sees null.
    initDataLocks(ftNsName);
    ((ReentrantReadWriteLock)dataLocks.get(ftNsName)).writeLock().lock();
  }

  /**
   * Must pair with writerDataLock on the same thread: a key that never had a lock throws
   * NullPointerException, and ReentrantReadWriteLock throws IllegalMonitorStateException if this
   * thread does not hold it.
   */
  public void writerDataUnLock(String ftNsName)
  {
    ((ReentrantReadWriteLock)dataLocks.get(ftNsName)).writeLock().unlock();
  }

  /** Loads every feature type; takeLock says whether to take the metadata writer lock here. */
  public void loadWFSMetaData(Connection conn, boolean takeLock) throws SQLException
  {
    // A null name selects the query with no where clause, so every feature type row is read.
    loadWFSMetaData(conn, null, null, takeLock);
  }

  /** Loads (again) the named feature type, or all of them when name is null. */
  public void loadWFSMetaData(Connection conn, String nsUrl, String name, boolean takeLock)
    throws SQLException
  {
    // With takeLock false the lock is left entirely to the caller.
    if (takeLock)
      writerMDLock();
    try
    {
      // The where clause is appended only for a single type, which is the only case in which the
      // two binds below are added.
      String sql = "select featureTypeId, featureTypeName, namespaceUrl, namespacePrefix, wfs_version," +
        " dataPointer, primaryKeyCols, isDocBased, featureDesc, describeFeatureType," +
        " lastDescribeFeatureTypeGenTS, lastFeatureUpdateTS, ftXsdRef, srsNs" +
        " from MDSYS.WFS_FeatureType$" + (name == null ? "" : " where namespaceUrl = ? and featureTypeName = ?");
      ArrayList binds = new ArrayList();
      if (name != null)
      {
        binds.add(item(Types.VARCHAR, nsUrl));
        binds.add(item(Types.VARCHAR, name));
        // The old entry is dropped before the query, so a type deleted from the table disappears
        // from both maps instead of lingering.
        Object old = featureTypeTable.remove(nsUrl + CacheConstants.NS_SEP + name);
        if (old != null)
          ftIdNameMap.remove(((Hashtable)old).get(CacheConstants.FEATURETYPEID));
      }
      ResultSet rs = query(conn, sql, binds);
      try
      {
        while (rs.next())
        {
          Hashtable ft = new Hashtable();
          Integer id = Integer.valueOf(rs.getInt(1));
          String ftName = rs.getString(3) + CacheConstants.NS_SEP + rs.getString(2);
          ft.put(CacheConstants.FEATURETYPEID, id);
          // put skips nulls, so a NULL column leaves no key at all and accessors such as
          // getftXSDRef then return null.
          put(ft, CacheConstants.NAMESPACEURL, rs.getString(3));
          put(ft, CacheConstants.NAMESPACEPREFIX, rs.getString(4));
          put(ft, CacheConstants.WFS_VERSION, rs.getString(5));
          put(ft, CacheConstants.DATAPOINTER, rs.getString(6));
          // This uses Hashtable.put directly, so a NULL primaryKeyCols throws NullPointerException
          // here.
          ft.put(CacheConstants.PRIMARY_KEY, rs.getString(7));
          // Only the value 1 counts as document based; SQL NULL reads as 0 and so gives false.
          ft.put(CacheConstants.ISDOCBASED, Boolean.valueOf(rs.getInt(8) == 1));
          // True only when wfs_version is exactly "1.1.0"; any other version, or NULL, gives
          // false.
          ft.put(CacheConstants.ISGML3, Boolean.valueOf("1.1.0".equals(rs.getString(5))));
          put(ft, CacheConstants.FEATUREDESC, parse(rs.getString(9)));
          put(ft, CacheConstants.DESCRIBEFEATURETYPE, parse(rs.getString(10)));
          put(ft, CacheConstants.LASTDESCRIBEFEATURETYPEGENTS, rs.getTimestamp(11));
          put(ft, CacheConstants.LASTFEATUREUPDATETS, rs.getTimestamp(12));
          put(ft, CacheConstants.FTXSDREF, rs.getString(13));
          put(ft, CacheConstants.SRSNS, rs.getString(14));
          featureTypeTable.put(ftName, ft);
          ftIdNameMap.put(id, ftName);
          // Runs a nested query while this result set is still open, which costs one extra round
          // trip per feature type.
          loadAttributes(conn, ft);
        }
      }
      finally
      {
        // Closing the statement also closes its result set; doing it in finally covers a failure
        // inside loadAttributes too.
        rs.getStatement().close();
        WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
      }
      // These two reload their whole tables on every call, even when only one feature type was
      // requested.
      loadXMLTypeInfo(conn);
      loadFtRefXSDs(conn);
    }
    finally
    {
      // Released only when it was taken here, so a caller that passed false keeps its own lock
      // state.
      if (takeLock)
        writerMDUnLock();
    }
  }

  /**
   * Builds one type's property list in attrSeqNo order, plus parallel lists of spatial column
   * names and their SRIDs in which index i of one list matches index i of the other.
   */
  void loadAttributes(Connection conn, Hashtable ft) throws SQLException
  {
    String sql = "select tagName, columnName, attrType, isNullable, srid, attrSeqNo" +
      " from MDSYS.WFS_FeatureTypeAttrs$ where featureTypeId = ? order by attrSeqNo";
    ArrayList binds = new ArrayList();
    binds.add(item(Types.NUMERIC, ft.get(CacheConstants.FEATURETYPEID)));
    ArrayList attrs = new ArrayList();
    ArrayList spatialCols = new ArrayList();
    ArrayList spatialSrids = new ArrayList();
    ResultSet rs = query(conn, sql, binds);
    try
    {
      while (rs.next())
      {
        Hashtable attr = new Hashtable();
        attr.put(CacheConstants.TAGNAME, rs.getString(1));
        attr.put(CacheConstants.COLUMNNAME, rs.getString(2));
        attr.put(CacheConstants.ATTRTYPE, rs.getString(3));
        // Any non-zero isNullable counts as nullable.
        attr.put(CacheConstants.ISNULLABLE, Boolean.valueOf(rs.getInt(4) != 0));
        attr.put(CacheConstants.ATTRSEQNO, Integer.valueOf(rs.getInt(6)));
        // Only attributes whose attrType equals SPATIAL_COL_TYPE go into the spatial lists; a NULL
        // srid is read by getInt as 0.
        if (CacheConstants.SPATIAL_COL_TYPE.equals(rs.getString(3)))
        {
          spatialCols.add(rs.getString(2));
          spatialSrids.add(Integer.valueOf(rs.getInt(5)));
        }
        attrs.add(attr);
      }
    }
    finally
    {
      rs.getStatement().close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
    // The lists are stored even when empty, so later lookups get an empty list rather than null.
    ft.put(ATTRS, attrs);
    ft.put(CacheConstants.SPATIALCOLS, spatialCols);
    ft.put(CacheConstants.SPATIALCOLSRIDLIST, spatialSrids);
  }

  void loadXMLTypeInfo(Connection conn) throws SQLException
  {
    String sql = "select id, featureTypeId, columnName, objPathInfo, xsdDesc, xsdWrapperDesc" +
      " from MDSYS.WFS_FeatureTypeXMLCOLINFO$";
    ResultSet rs = query(conn, sql, new ArrayList());
    try
    {
      while (rs.next())
      {
        Hashtable info = new Hashtable();
        XMLDocument xsd = parse(rs.getString(5));
        info.put(CacheConstants.FEATURETYPEID, Integer.valueOf(rs.getInt(2)));
        put(info, CacheConstants.COLUMNNAME, rs.getString(3));
        // objPathInfo is split on PK_SEPARATOR into its path steps.
        info.put(CacheConstants.OBJPATHINFO, split(rs.getString(4)));
        put(info, CacheConstants.XMLTYPEXSD, xsd);
        put(info, CacheConstants.XMLTYPEWRAPPERXSD, parse(rs.getString(6)));
        // The namespace comes from the targetNamespace attribute of the schema root; with no
        // xsdDesc it stays unset.
        if (xsd != null)
          info.put(CacheConstants.NAMESPACEURL, xsd.getDocumentElement().getAttribute("targetNamespace"));
        xmlTypeInfoHt.put(Integer.valueOf(rs.getInt(1)), info);
      }
    }
    finally
    {
      rs.getStatement().close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  void loadFtRefXSDs(Connection conn) throws SQLException
  {
    String sql = "select ftXsdRef, xsdDesc from MDSYS.WFS_FeatureTypeXSDRef$";
    ResultSet rs = query(conn, sql, new ArrayList());
    try
    {
      // A later row with the same ftXsdRef replaces an earlier one.
      while (rs.next())
        ftRefXSDs.put(rs.getString(1), parse(rs.getString(2)));
    }
    finally
    {
      rs.getStatement().close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
  }

  /** Loads all rows of the feature type's table into the row cache. */
  public void loadTable(String nsUrl, String name, Connection conn) throws SQLException
  {
    // A null where makes the other overload discard any rows already cached for this table.
    loadTable(nsUrl, name, conn, null, new ArrayList());
  }

  /**
   * Loads the rows of the feature type's table (alias t) that meet where, bound with the
   * CacheItems of items, into the row cache; a null where loads the whole table afresh.
   */
  public void loadTable(String nsUrl, String name, Connection conn, String where, ArrayList items)
    throws SQLException
  {
    String ftName = nsUrl + CacheConstants.NS_SEP + name;
    Hashtable ft = ft(ftName);
    // For an unknown feature type nothing is loaded and nothing is thrown.
    if (ft == null)
      return;
    String table = (String)ft.get(CacheConstants.DATAPOINTER);
    Hashtable rows = (Hashtable)featureTableContent.get(table);
    // With a where clause the new rows are merged into the cached map, and a row with the same key
    // replaces the old one: cached keys "1" and "2" plus selected keys "2" and "3" give "1", a new
    // "2" and "3".
    if (rows == null || where == null)
      rows = new Hashtable();
    ArrayList selected = selectRows(conn, ftName, "t.*", where, items);
    for (int i = 0; i < selected.size(); i++)
      rows.put(rowKey((Hashtable)selected.get(i), getKeyColumns(ftName)), selected.get(i));
    // For a fresh load the old map stays visible until this put replaces it; a merge changes the
    // cached map in place.
    featureTableContent.put(table, rows);
  }

  /**
   * The rows (column name to CacheItem) of the feature type's table, alias t, that meet where
   * (all rows when null), bound with the CacheItems of items, in key order.
   */
  public ArrayList selectRows(Connection conn, String ftName, String columns, String where,
                              ArrayList items)
    throws SQLException
  {
    // An unknown ftName makes ft return null and throws NullPointerException two lines below.
    Hashtable ft = ft(ftName);
    ArrayList keyCols = getKeyColumns(ftName);
    ArrayList spatialCols = (ArrayList)ft.get(CacheConstants.SPATIALCOLS);
    // For example, table ROADS, where "t.id = ?" and keys ID and PART give "select t.* from ROADS
    // t where t.id = ? order by t.ID, t.PART".
    String sql = "select " + columns + " from " + ft.get(CacheConstants.DATAPOINTER) + " t" +
      (where == null ? "" : " where " + where) + " order by t." + String.join(", t.", keyCols);
    ArrayList selected = new ArrayList();
    ResultSet rs = query(conn, sql, items);
    try
    {
      ResultSetMetaData md = rs.getMetaData();
      while (rs.next())
      {
        Hashtable row = new Hashtable();
        for (int c = 1; c <= md.getColumnCount(); c++)
        {
          // rowKey looks columns up in upper case, which matches unquoted Oracle names, because
          // the driver reports those in upper case.
          String col = md.getColumnName(c);
          CacheItem value = new CacheItem();
          // A column listed in SPATIALCOLS is tagged SPATIAL_TYPE instead of its JDBC type, which
          // makes bindInputParams bind it with setObject.
          value.setType(spatialCols.contains(col) ? CacheConstants.SPATIAL_TYPE : md.getColumnType(c));
          // A CLOB column is cached as its text, and any other column as the driver's object.
          value.setContent(md.getColumnType(c) == Types.CLOB ? rs.getString(c) : rs.getObject(c));
          row.put(col, value);
        }
        selected.add(row);
      }
    }
    finally
    {
      rs.getStatement().close();
      WFSUtil.clearPreparedCallableStatementsfromWLS(conn, sql, true);
    }
    return selected;
  }

  /** The key columns' values of a cached row joined with PK_SEPARATOR_VAL, e.g. "7;2". */
  public static String rowKey(Hashtable row, ArrayList keyCols)
  {
    // Numbers go through BigDecimal, so 7, 7.0 and 7.00 all give "7" and 1E+1 gives "10"; a
    // missing column or value gives "null". Keys ID and PART with values 7 and 2.0 give "7" +
    // PK_SEPARATOR_VAL + "2".
    String key = "";
    for (int i = 0; i < keyCols.size(); i++)
    {
      CacheItem item = (CacheItem)row.get(((String)keyCols.get(i)).toUpperCase());
      Object content = item == null ? null : item.getContent();
      key += (i > 0 ? CacheConstants.PK_SEPARATOR_VAL : "") +
        (content instanceof Number ? new java.math.BigDecimal(content.toString()).stripTrailingZeros().toPlainString() : String.valueOf(content));
    }
    return key;
  }

  /** Binds each CacheItem by its type; null content binds a typed null. */
  public void bindInputParams(Connection conn, PreparedStatement stmt, ArrayList items)
    throws SQLException
  {
    // JDBC parameters start at 1, so item i binds to position i + 1; a null list binds nothing.
    for (int i = 0; items != null && i < items.size(); i++)
    {
      CacheItem item = (CacheItem)items.get(i);
      int type = item.getType();
      // A null SPATIAL_TYPE value is bound with Types.JAVA_OBJECT and a null XML_TYPE value with
      // Types.CLOB; other types pass their own code. A DATE or TIMESTAMP value must be a
      // java.sql.Timestamp, or the cast throws ClassCastException.
      if (item.getContent() == null)
        stmt.setNull(i + 1, type == CacheConstants.SPATIAL_TYPE ? Types.JAVA_OBJECT
                     : type == CacheConstants.XML_TYPE ? Types.CLOB : type);
      else if (item.isSpatial() || item.isArray() || item.isXmlType())
        stmt.setObject(i + 1, item.getContent());
      else if (type == Types.TIMESTAMP || type == Types.DATE)
        stmt.setTimestamp(i + 1, (Timestamp)item.getContent());
      else
        stmt.setObject(i + 1, item.getContent());
    }
  }

  /**
   * The cast needs an Oracle JDBC connection. The statement is left open for the caller to close
   * through rs.getStatement().
   */
  ResultSet query(Connection conn, String sql, ArrayList items) throws SQLException
  {
    OraclePreparedStatement pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
    bindInputParams(conn, pstmt, items);
    logger.finest("DB Command : " + sql);
    WSProperties.logBindParams(logger, items);
    return pstmt.executeQuery();
  }

  static CacheItem item(int type, Object content)
  {
    CacheItem item = new CacheItem();
    item.setType(type);
    item.setContent(content);
    return item;
  }

  /**
   * Hashtable rejects null values, so null values are skipped here instead of throwing.
   */
  static void put(Hashtable ht, String key, Object value)
  {
    if (value != null)
      ht.put(key, value);
  }

  static ArrayList split(String joined)
  {
    ArrayList list = new ArrayList();
    WSStringTokenizer tokens = new WSStringTokenizer(joined, CacheConstants.PK_SEPARATOR);
    while (tokens.hasMoreTokens())
      list.add(tokens.nextToken());
    return list;
  }

  /**
   * Parses the text through XMLType without a connection; null text gives null.
   */
  static XMLDocument parse(String xml) throws SQLException
  {
    return xml == null ? null : new XMLType(null, xml).getDocument();
  }

  /**
   * These getters return the live maps, so changes made by callers change the cache.
   */
  public Hashtable getFeatureTypeTable()
  {
    return featureTypeTable;
  }

  public Hashtable getFtIdNameMap()
  {
    return ftIdNameMap;
  }

  public Hashtable getXMLTypeInfoHt()
  {
    return xmlTypeInfoHt;
  }

  public Hashtable getFeatureTableContent()
  {
    return featureTableContent;
  }

  public static String getNsUrlSegment(String ftNsName)
  {
    // Splits at the last NS_SEP, so a separator inside the namespace URL stays in the URL part.
    return ftNsName.substring(0, ftNsName.lastIndexOf(CacheConstants.NS_SEP));
  }

  public static String getNameSegment(String ftNsName)
  {
    return ftNsName.substring(ftNsName.lastIndexOf(CacheConstants.NS_SEP) + 1);
  }

  Hashtable ft(String ftNsName)
  {
    return (Hashtable)featureTypeTable.get(ftNsName);
  }

  /** The key columns of the feature type (PRIMARY_KEY holds them joined with PK_SEPARATOR). */
  public ArrayList getKeyColumns(String ftNsName)
  {
    // For example, PRIMARY_KEY "ID" + PK_SEPARATOR + "PART" gives [ID, PART].
    return split((String)ft(ftNsName).get(CacheConstants.PRIMARY_KEY));
  }

  public boolean isDocBasedFeatureType(String ftNsName)
  {
    // Unlike most accessors here, this returns false for an unknown type instead of throwing.
    return ft(ftNsName) != null && ((Boolean)ft(ftNsName).get(CacheConstants.ISDOCBASED)).booleanValue();
  }

  public boolean isGML3(String ftNsName)
  {
    return ((Boolean)ft(ftNsName).get(CacheConstants.ISGML3)).booleanValue();
  }

  public String getFeatureTableName(String ftNsName)
  {
    return (String)ft(ftNsName).get(CacheConstants.DATAPOINTER);
  }

  public int getFeatureTypeId(String ftNsName)
  {
    return ((Integer)ft(ftNsName).get(CacheConstants.FEATURETYPEID)).intValue();
  }

  public boolean isTableCached(String tableName)
  {
    // The lookup is by table name (DATAPOINTER), not by feature type key.
    return featureTableContent.get(tableName) != null;
  }

  public String getftXSDRef(String ftNsName)
  {
    return (String)ft(ftNsName).get(CacheConstants.FTXSDREF);
  }

  public XMLDocument getCapabilitiesInfo()
  {
    return capabilitiesInfo;
  }

  public void setCapabilitiesInfo(XMLDocument doc)
  {
    capabilitiesInfo = doc;
  }

  public Timestamp getCapabilitiesUpdateTS()
  {
    return capabilitiesUpdateTS;
  }

  public void setCapabilitiesUpdateTS(Timestamp ts)
  {
    capabilitiesUpdateTS = ts;
  }

  public void printTable()
  {
    Enumeration keys = featureTypeTable.keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      logger.finest("feature type " + key + " : " + featureTypeTable.get(key));
    }
  }
  public boolean isMTableViewFeatureType(String ftNsName)
  {
    // Returns false for an unknown type instead of throwing.
    return ft(ftNsName) != null && ft(ftNsName).get(CacheConstants.MTABLEVIEW) != null;
  }

  public boolean isFormattedFTPKCols(String ftNsName)
  {
    return ft(ftNsName).get(CacheConstants.FTPKFORMATEDCOLS) != null;
  }

  public ArrayList getFeatureTypeSpatialColList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.SPATIALCOLS);
  }

  public ArrayList getFeatureTypeSpatialColSRIDList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.SPATIALCOLSRIDLIST);
  }

  public String getFeatureTypeSRSNS(String ftNsName)
  {
    return (String)ft(ftNsName).get(CacheConstants.SRSNS);
  }

  /** The feature type's property tags and their columns. */
  public Hashtable getFeatureTypeAttrMap(String ftNsName)
  {
    // A new map is built on each call. Since ATTRS is in attrSeqNo order, a tag that appears twice
    // keeps the column with the higher attrSeqNo.
    Hashtable map = new Hashtable();
    ArrayList attrs = (ArrayList)ft(ftNsName).get(ATTRS);
    for (int i = 0; i < attrs.size(); i++)
      map.put(((Hashtable)attrs.get(i)).get(CacheConstants.TAGNAME), ((Hashtable)attrs.get(i)).get(CacheConstants.COLUMNNAME));
    return map;
  }

  /** Each feature type's property list (Hashtables of TAGNAME, COLUMNNAME, ATTRTYPE, ...). */
  public Hashtable getFeatureTypeTags()
  {
    // The values are the live ATTRS lists, not copies.
    Hashtable tags = new Hashtable();
    Enumeration keys = featureTypeTable.keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      tags.put(key, ((Hashtable)featureTypeTable.get(key)).get(ATTRS));
    }
    return tags;
  }

  public String getFormattedKeyCols(String ftNsName)
  {
    return (String)ft(ftNsName).get(CacheConstants.FTPKFORMATEDCOLS);
  }

  /**
   * Whether an element of a collection counts as its feature member besides gml:featureMember;
   * the metadata names no other member elements.
   */
  public boolean isFeatureMember(String collNs, String collName, String memberNs, String memberName)
  {
    return false;
  }

  public ArrayList getFeatureTypeIdPathList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.DOCIDPATHS);
  }

  public ArrayList getFeatureTypeOrigSpatialColList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.ORIGSPATIALCOLS);
  }

  public ArrayList getFeatureTypeSpatialSrsInfo(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.SPATIALSRSINFO);
  }

  public ArrayList getFeatureTypeSpatialArrSrsInfo(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.SPATIALARRSRSINFO);
  }

  public ArrayList getFeatureTypeSpatialArrColSRIDList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.SPATIALARRCOLSRIDLIST);
  }

  public ArrayList getGenericSpatialCollPathList(String ftNsName)
  {
    return (ArrayList)ft(ftNsName).get(CacheConstants.GENERICSPATIALCOLLPATH);
  }

  /** A copy of the shared XSD of that reference, since callers strip elements from it. */
  public XMLDocument getftRefXSD(String xsdRef)
  {
    // An unknown reference makes the get return null and throws NullPointerException on cloneNode.
    return (XMLDocument)((XMLDocument)ftRefXSDs.get(xsdRef)).cloneNode(true);
  }
}
