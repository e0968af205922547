/*
 * Runs as a background thread that keeps the WFS cache held by a CacheManager in step with three
 * MDSYS tables, making one pass every few seconds and repeating forever. Each pass first reloads
 * feature-type metadata for the rows in WFS_featureTableMDUpdated$ while holding the metadata
 * write lock. It then reloads changed table data from WFS_featureTableUpdated$, taking one data
 * write lock per feature type. Last, it refreshes the capabilities document when its database
 * timestamp is newer than the cached one. After each of the first two steps, only the change rows
 * read in that pass are deleted, by rowid, and committed, so rows added in the meantime are kept
 * for the next pass. Every statement runs on the single connection given to the constructor.
 */
package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The loop in run has no exit condition. An interrupt during a sleep only ends that sleep early
 * and goes through the catch, which then sleeps again.
 */
public class WFSCacheSyncThread extends Thread
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSCacheSyncThread");

  /**
   * This is the cache the passes refresh, and its writer locks guard each reload against
   * concurrent readers.
   */
  CacheManager cacheManager = null;

  /**
   * Every query, delete and commit in run uses this one connection, and each delete is followed by
   * an explicit commit on it.
   */
  public Connection connection = null;

  /**
   * Milliseconds between two passes when WFS_CACHE_SYNC_INTERVAL is not set.
   */
  int DEFAULT_CACHE_SYNC_INTERVAL = 2000;
  
  public WFSCacheSyncThread(CacheManager cacheManager, Connection connection) 
  {	
  this.cacheManager = cacheManager;
  this.connection = connection;
  }

  public void run() 
  {
	  
	  ///initial values for sync interval ///
	  PreparedStatement ps = null;
	  OraclePreparedStatement ops = null;
	  OracleResultSet ors = null;
	  // The interval is read once, before the loop, so changing the property affects only a thread
	  // started later. The value is handed to sleep, so it is in milliseconds.
	  String interval = WSProperties.getProperty("WFS_CACHE_SYNC_INTERVAL");
	  int time_to_sleep = -1;
	  if (interval == null)
		  time_to_sleep = DEFAULT_CACHE_SYNC_INTERVAL;
	  else
		  time_to_sleep = new Integer(interval).intValue();
	  /////////////////////////////////////////////
	  
	  ///Start syncronization 
	while (true)
	{ 
	  logger.finest("Running Thread");

    	  /*--------Cache Update*/
	  String sql = null;
	  
	  // The try covers the whole pass, sleep included; a pass that fails waits the same interval
	  // in the catch before the next one starts.
	  try
	  {	
	    ///Syncronize the metadata tables///
		boolean bHaveLockedMDCache = false ;  //set once the metadata write lock is held
		// This holds the rowids of the metadata change rows read in this pass, and only these rows
		// are deleted afterwards.
		ArrayList foundMDRowIds;
		try {	  
		
		sql     = "select featureTypeNSUrl, featureTypeName, updateTS, rowId from mdsys.WFS_featureTableMDUpdated$ ";
			ops = (OraclePreparedStatement)connection.prepareStatement(sql);	
			logger.finest("DB Command : " + sql);
			ors = (OracleResultSet)ops.executeQuery();
			String featureTypeName = null;
			String featureTypeNSUrl = null;
			foundMDRowIds = new ArrayList();
			ROWID   rowId = null;
			 while (ors.next()) {
			   // The lock is taken on the first row, so an empty change table takes no lock; the
			   // finally block releases it only when this flag says it is held.
			   if (bHaveLockedMDCache == false) {
				  cacheManager.writerMDLock();
				  bHaveLockedMDCache = true;
			   }
			   featureTypeNSUrl     = ors.getString(1);
			   featureTypeName = ors.getString(2);
			   rowId    = ors.getROWID(4);
			   foundMDRowIds.add(rowId.stringValue());

			   // Each change row reloads that feature type's metadata, so a type listed in two
			   // rows is loaded twice.
			   cacheManager.loadWFSMetaData(connection, featureTypeNSUrl, featureTypeName, false);
			 }
			  
		  }finally {			
			 if (bHaveLockedMDCache == true)  
				cacheManager.writerMDUnLock();					
			if (ors != null)
			  	 ors.close();
			if (ops != null)
			  	 ops.close();
			WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
		  }
			 
		     // The rowid array and the OR clause are both built from the same list, but only one
		     // of them is used, depending on the row count.
		     ArrayDescriptor mdAtd = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", connection); 
                     Datum[] mdDatum = new Datum[foundMDRowIds.size()];
		     String mdSqlBuffer = "";
		     ArrayList mdItemList = new ArrayList();
		     for (int i = 0; i < foundMDRowIds.size(); i++)
                     { 
		       mdDatum[i] = new CHAR((String)foundMDRowIds.get(i) , CHAR.DEFAULT_CHARSET);
                       if(i != 0) 
                          mdSqlBuffer = mdSqlBuffer + " OR ";
                        // For three rowids the clause reads " t.rowId = ?  OR  t.rowId = ?  OR
                        // t.rowId = ? ", with three VARCHAR bind items in the same order.
                        mdSqlBuffer = mdSqlBuffer + " t.rowId = ? ";
			CacheItem item = new CacheItem();
			item.setType(java.sql.Types.VARCHAR);
			item.setContent(((CHAR) mdDatum[i]).getString());
			mdItemList.add(item);
                     }
                     ARRAY mdArray = new ARRAY(mdAtd, connection, mdDatum);
		 // Above MAX_ROWS, all rowids are bound as one ROWPOINTERLIST array and tested by
		 // sdo_wfs_process.isRowIdIn, so the statement has a single bind. Otherwise each rowid is
		 // bound separately in the OR clause. With zero rows neither branch runs, so nothing is
		 // deleted or committed.
		 if ( foundMDRowIds.size() > CacheConstants.MAX_ROWS) {	    
                  try {
                     sql = " delete from mdsys.WFS_featureTableMDUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1";
			ps = connection.prepareStatement(sql);		
			ps.setObject(1, mdArray);
			logger.finest("DB Command :  " + sql);
			// This branch only logs: it prints the array length and each element at finest level
			// before the delete runs.
			if (mdArray == null)
			   logger.finest("Parameter 1 : " + null);
			else {
			  logger.finest("Parameter 1(length):  " + mdArray.length());
			  logger.finest("Parameter 1 Content (BEGIN)");
			  Datum[] arr = mdArray.getOracleArray();
			  for(int i=0; i<mdArray.length();i++){
			    logger.finest(arr[i].stringValue());
			  }
			  
			  logger.finest("Parameter 1 Content (END)");
			}
			ps.executeUpdate();
		  } finally {
			if (ps != null)
				ps.close();
			WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
		 }
			  connection.commit ();
		
		 } else if( foundMDRowIds.size() >  0) {
		   	 try {	
                      	 sql = " delete from mdsys.WFS_featureTableMDUpdated$ t where " +
								   mdSqlBuffer;	
			 ops = (OraclePreparedStatement)connection.prepareStatement(sql);	
		         cacheManager.bindInputParams(connection, ops, mdItemList);	
			 logger.finest("DB Command : " + sql);
			 WSProperties.logBindParams(logger, mdItemList);
			 ops.executeUpdate();
		       } finally {
			if (ops != null)
				ops.close();
			WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
		 }
			 connection.commit ();
		  
		  }

	  //////////////////////////////////////

	  ///Syncronize the tables///
		ArrayList foundRowIds;
	  try
	  {
		

			// Each row names a feature type and may carry rowList, a collection of the changed row
			// ids in that type's table.
			sql     = " select featureTypeNsUrl, featureTypeName, updateTS, rowList, rowId  from mdsys.WFS_featureTableUpdated$ ";
                        ops = (OraclePreparedStatement)connection.prepareStatement(sql);
			logger.finest("DB Command  : " + sql);
			ors = (OracleResultSet)ops.executeQuery();
			String featureTypeName = null;
		    	String featureTypeNSUrl = null;
			ARRAY rowList = null;
			String featureTypeNSName = null;
			foundRowIds = new ArrayList();
			ROWID   rowId = null;
			 while (ors.next()) {
				 // row ids and bind items of the current feature type only
				 ArrayList whereArgs = new ArrayList();
				 ArrayList itemList = new ArrayList();
				 String sqlBuffer = "";
				 featureTypeNSUrl = ors.getString(1);
				 featureTypeName = ors.getString(2);
				 rowList = null;
				 // When rowList is null, the whereArgs and itemList lists stay empty, and the code
				 // below reloads the whole table for this feature type.
				 if (ors.getObject(4) != null) {
				   try {
				       rowList = JDBCUtil.safeCastARRAY(ors, 4);
				   } catch (Exception e) {
				       logger.error("SQL Casting Exception: " + e.getMessage());
				   }
				   Datum[] cells = rowList.getOracleArray();
				   for (int i = 0; i < cells.length; i++) {
					   whereArgs.add(((CHAR) cells[i]).getString());
                       if(i != 0) 
                          sqlBuffer = sqlBuffer + " OR ";
                        sqlBuffer = sqlBuffer + " t.rowId = ? ";
						CacheItem item = new CacheItem();
						item.setType(java.sql.Types.VARCHAR);
						item.setContent(((CHAR) cells[i]).getString());
						itemList.add(item);
                     }
				  } 
				   // The URL and name joined by NS_SEP form the key of the per-type data lock, so
				   // different feature types are reloaded under separate locks.
				   featureTypeNSName    = featureTypeNSUrl + CacheConstants.NS_SEP + featureTypeName;
				   // The lock is taken before the try, so the finally block releases only a lock
				   // that was actually acquired.
				   cacheManager.writerDataLock(featureTypeNSName);
				   try {
				   // This uses the same count rule as the metadata delete. Above MAX_ROWS, the
				   // whole rowList array is passed as one bind to isRowIdIn. At or below it, the
				   // per-rowid OR clause is used. A null rowList reloads the full table.
				   if ( whereArgs.size() > CacheConstants.MAX_ROWS) {
                     if (ors.getObject(4) != null) {					 
					      ArrayList arrayItemList = new ArrayList();	
					      CacheItem item = new CacheItem();
					      item.setType(java.sql.Types.ARRAY);
					      item.setContent(rowList);
					      arrayItemList.add(item);	
						  cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection, " sdo_wfs_process.isRowIdIn(t.rowId, ?) = 1 ",arrayItemList);	
                     } else {
						  cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection);

		             }
				  } else if (ors.getObject(4) != null) {
                      cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection, sqlBuffer, itemList);	
                  } else {
                      cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection);
				  }
				  } finally {
				   cacheManager.writerDataUnLock(featureTypeNSName);
				  }

			     // The rowid is recorded only after loadTable returns. If a load throws, the pass
			     // jumps to the catch before any delete, so every change row read in that pass is
			     // processed again on the next pass.
			     rowId    = ors.getROWID(5);
			     foundRowIds.add(rowId.stringValue());
		     }
		 } 
		 finally 
		 {
			 if (ors != null)
			   ors.close();
				if (ops != null)
					ops.close();
				WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
		 }

		     // This delete works like the metadata delete above, with the same threshold, but on
		     // WFS_featureTableUpdated$.
		     ArrayDescriptor atd = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", connection); 
                     Datum[] datum = new Datum[foundRowIds.size()];
		     String sqlBuffer = "";
		     ArrayList itemList = new ArrayList();
		     for (int i = 0; i < foundRowIds.size(); i++)
                     { 
		        datum[i] = new CHAR((String)foundRowIds.get(i) , CHAR.DEFAULT_CHARSET);
                        if(i != 0) 
                          sqlBuffer = sqlBuffer + " OR ";
                        sqlBuffer = sqlBuffer + " t.rowId = ? ";
			CacheItem item = new CacheItem();
			item.setType(java.sql.Types.VARCHAR);
			item.setContent(((CHAR) datum[i]).getString());
			itemList.add(item);
                     }
                     ARRAY rowIdArray = new ARRAY(atd, connection, datum);
		     if ( foundRowIds.size() > CacheConstants.MAX_ROWS) {
                 try {		
                        sql = " delete from mdsys.WFS_featureTableUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1";
			ps = connection.prepareStatement(sql);		
			ps.setObject(1, rowIdArray);
			logger.finest("DB Command : " + sql);
			if (rowIdArray == null)
			   logger.finest("Parameter 1 : " + null);
			else {
			  logger.finest("Parameter 1(length):  " + rowIdArray.length());
			  logger.finest("Parameter 1 Content (BEGIN)");
			  Datum[] arr = rowIdArray.getOracleArray();
			  for(int i=0; i<rowIdArray.length();i++){
			    logger.finest(arr[i].stringValue());
			  }
			  
			  logger.finest("Parameter 1 Content (END)");
			}
			ps.executeUpdate();
		  } finally {
			if (ps != null)
				ps.close();
			WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
		  }
			connection.commit ();
			 
		  } else if( foundRowIds.size() >  0) { 
            try {			  
              sql = " delete from mdsys.WFS_featureTableUpdated$ t where " +
							   sqlBuffer;	
					ops = (OraclePreparedStatement)connection.prepareStatement(sql);	
                    cacheManager.bindInputParams(connection, ops, itemList);
				    logger.finest("DB Command : " + sql);
					WSProperties.logBindParams(logger, itemList);
                    ops.executeUpdate();
			} finally {
				if ( ops != null)
				   ops.close();
				WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
			}
			connection.commit ();
	    } 

	///////////////////////////////

	  ///Syncronize the capabilities table///
		try 
			 {
				 // Only the first row returned is read.
				 sql = "select lastCapabilityInfoUpdTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$";
				 ops = (OraclePreparedStatement)connection.prepareStatement(sql);
				logger.finest("DB Command : " + sql);		
					ors = (OracleResultSet)ops.executeQuery();
				  if (ors.next ()) {
 
				      Timestamp updatedTS = ors.getTimestamp(1);
				      Timestamp cacheTS = cacheManager.getCapabilitiesUpdateTS();
		      		 // The document is reloaded when the database timestamp is set and either
		      		 // nothing is cached yet or it is strictly later than the cached one. An equal
		      		 // timestamp leaves the cache as it is.
		      		 if (updatedTS != null &&
		              (cacheTS == null || updatedTS.after(cacheTS))) {
						 if (ors.getOPAQUE(2) != null) {
								 XMLDocument contents =(XMLDocument) XMLType.createXML(ors.getOPAQUE(2)).getDocument();
								 cacheManager.setCapabilitiesInfo(contents);
						 }
			          // The timestamp is set after the document, so a document that fails to read is
			          // tried again on the next pass; a null document column still advances it and
			          // the cached document stays as it was.
			          cacheManager.setCapabilitiesUpdateTS(updatedTS);
			 		 }
					 
			    }

			 }
			 finally 
			 {
				 if (ors != null)
				   ors.close();
					if (ops != null)
						ops.close();
					WFSUtil.clearPreparedCallableStatementsfromWLS (connection, sql, true);
			 }
	  ////////////////////////////////////////

      logger.finest("Before Sleep");
      // sleep is static, so this call pauses whichever thread runs it, which here is this thread
      // running its own loop.
      this.sleep(time_to_sleep);
	  logger.finest("After Sleep");

	} catch(Exception ex) 
	{
	  // This closes whatever statement and result set the variables still refer to. Some of them
	  // may already have been closed by the finally blocks above.
	  try
	  {

		if (ps != null)
		{
		  ps.close();
		}
              
		if (ors != null)
		{
		  ors.close();
		}

		if (ops != null)
		{
		  ops.close();
		}
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace(System.err);
	  }
          // After the trace is printed, the thread waits the same interval and then starts a new
          // pass from the metadata step.
          ex.printStackTrace(System.err);
          try
          {
            this.sleep(time_to_sleep);
          }
          catch(InterruptedException ie)
          {
          }
       }
    }
  }	
}
