/*
 * Builds one feature cache per cache id and loads it from the database. The cache, the connection
 * it was loaded with and its refresh thread are kept in three static maps keyed by that id.
 * loadCache opens a connection through a JNDI data source named in WSProperties and passes it to
 * load. load registers all three entries while holding the lock on cacheIdToCacheMap, so only the
 * first call for an id builds a cache and later calls return without effect. Loading takes the
 * metadata writer lock first, then each configured feature type's data writer lock in turn, and
 * the refresh thread starts only after a complete load.
 */
package oracle.spatial.ws;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.util.Logger;
import oracle.spatial.wfs.WFSCacheSyncThread;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XSLException;

public class CacheLoader {

  
  /**
   * The three maps are filled together in load while holding this map's monitor. The getters below
   * read them without that monitor and rely only on Hashtable's own per-call synchronization.
   */
  static Hashtable cacheIdToCacheMap = new Hashtable();
  static Hashtable cacheIdToDBConnectionMap = new Hashtable();
  static Hashtable cacheIdToCacheRefreshThreadMap = new Hashtable();
  static Logger logger = Logger.getLogger("oracle.spatial.ws.CacheLoader");

  public CacheLoader() {
    
  }
  
  /**
   * Always asks for the refresh thread to be started once the load completes.
   */
  public static void load(String cacheId, Connection conn) throws SQLException, XSLException, IOException
  {
    load(cacheId, conn, true);
  }

  /**
   * All three entries are put before loading begins, so getCache from another thread can return a
   * cache whose load is still running. A later call for an id already present does nothing, so the
   * connection it passes is neither stored nor used.
   */
  public static void load(String cacheId, Connection conn, boolean startRefreshTh) throws SQLException, XSLException, IOException
  {
    logger.finest("Enter load(...)");
    synchronized(cacheIdToCacheMap)
    {
      if (cacheIdToCacheMap.get(cacheId) == null)
      {
        CacheManager cache = new CacheManager();
        // The thread is built here but started only at the end, after setCacheLoaded and only when
        // startRefreshTh is true; if a load step throws, start is never reached.
        WFSCacheSyncThread cacheRefreshTh = new WFSCacheSyncThread(cache, conn);
        
        cacheIdToCacheMap.put(cacheId, cache);
        cacheIdToDBConnectionMap.put(cacheId, conn); //Cache id as key
        cacheIdToCacheRefreshThreadMap.put(cacheId, cacheRefreshTh);
        
        // The metadata writer lock covers every per-type load below and is released in finally
        // even when one of them throws.
        cache.writerMDLock();
        try
        {
          if (!cache.IsCacheLoaded()) {
            cache.loadWFSMetaData(conn, false);
            // Each entry is a String[] whose elements 0 and 1 are joined with NS_SEP into the data
            // lock key, so {"ns","Roads"} gives "ns<Roads"; the same two elements go separately to
            // loadTable.
            ArrayList ftInfoList = WSProperties.getCachedFeatureTypes();
            if (ftInfoList != null)
            {
              for (int j = 0; j < ftInfoList.size(); j++)
              {
                // The data lock is created before it is taken and released in finally, so a
                // failing loadTable does not leave it held; the exception still leaves the loop
                // and skips setCacheLoaded.
                cache.initDataLocks(((String[])ftInfoList.get(j))[0] + CacheConstants.NS_SEP +((String[])ftInfoList.get(j))[1]);
                cache.writerDataLock(((String[])ftInfoList.get(j))[0] + CacheConstants.NS_SEP +((String[])ftInfoList.get(j))[1]);
                try
                {
                  cache.loadTable(((String[])ftInfoList.get(j))[0], ((String[])ftInfoList.get(j))[1], conn);
                }
                finally
                {
                  cache.writerDataUnLock(((String[])ftInfoList.get(j))[0] + CacheConstants.NS_SEP +((String[])ftInfoList.get(j))[1]);
                }
              }
            }
            
            cache.setCacheLoaded(true);
          }
        }
        finally
        {
          cache.writerMDUnLock();
        }
        
        if (cache.IsCacheLoaded() && startRefreshTh)
          cacheRefreshTh.start();
      }
    }
    logger.finest("Exit load(...)");
  }
  
  
  
  /**
   * Each of these getters returns null for an id that load never registered.
   */
  public static CacheManager getCache(String cid)
  {
    return (CacheManager)cacheIdToCacheMap.get(cid);
  }
  
  public static Connection getCacheConnection(String cid)
  {
    return (Connection)cacheIdToDBConnectionMap.get(cid);
  }
  
  public static WFSCacheSyncThread getCacheRefreshThread(String cid)
  {
    return (WFSCacheSyncThread)cacheIdToCacheRefreshThreadMap.get(cid);
  }
  
  public static void loadCache()
  {
    System.out.println("Enter loadCache(...)");
    logger.finest("Enter loadCache(...)");
    try {
      String cacheId = WSProperties.getProperty("WFS_CACHE_ID");
      logger.finest("cache id = " + cacheId);
      // Checking first avoids opening a connection when the cache already exists; load repeats the
      // check under its lock for the case where two threads pass here together.
      if (getCache(cacheId) == null)
      {
        String usrConnName = WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
        logger.finest("wfs_admin_usr_conn_name =" + usrConnName);
        DriverManager.registerDriver (new OracleDriver());
        InitialContext ctx = new InitialContext();
        DataSource dataSource = (DataSource)ctx.lookup(usrConnName);
        logger.finest("get datasource");
        OracleConnection orclConn = (OracleConnection)dataSource.getConnection();
        logger.finest("get connection");
        load(cacheId, orclConn);
        // another thread registered this cache id first, with a connection of its own
        if (getCacheConnection(cacheId) != orclConn)
          orclConn.close();
      }
    }
    catch (SQLException e1)
    {
      // Each failure is only logged, so a caller of loadCache cannot tell whether a cache was
      // built and must check getCache afterwards.
      logger.warn("Connection not initialized for WFS Cache because of  SQLException");
    }
    catch (NamingException e2)
    {
      logger.warn("Connection not initialized for WFS Cache because of  NamingException");
    }
    catch (XSLException e3)
    {
      logger.fatal(e3);
    }
    catch (IOException e4)
    {
      logger.fatal(e4);
    }
    logger.finest("Exit loadCache(...)");
  }

}
