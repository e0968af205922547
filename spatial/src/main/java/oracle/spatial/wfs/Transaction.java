/*
 * Carries out a WFS Transaction request against an Oracle database: it locks the rows that update
 * and delete operations will touch, runs each insert, update and delete in one JDBC transaction
 * with auto-commit off, and then commits or rolls back. execute drives the sequence: it takes row
 * locks itself or adopts an existing lock token, and stores per-operation unlock info. It then
 * dispatches the operations (inserts to processInsert, updates and deletes to ProcessUpdate and
 * WFSProcessor), refreshes the feature cache from the collected DBOperationMetaData, and releases
 * locks according to the release action. processInsert turns GML features into SQL inserts, or
 * hands each feature of a document-based type to processInsertDocBased, which calls a database
 * procedure. Both insert methods append ogc:FeatureId elements to the shared TransactionResponse
 * and build the key predicates later used to reload cached tables.
 */
package oracle.spatial.wfs;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.geometry.DataException;
import oracle.spatial.util.Logger;
import oracle.spatial.util.Util;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.NUMBER;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>Transaction</code> contains Protected and Main Methods for the
 * WFS Transaction Operation.
 *
 */
public class Transaction
{
	/**
	 * The parsed request. Both execute and processInsert cast getRequest() to TransactionRequest,
	 * and getCacheManager() supplies all feature-type metadata and the cached table contents used
	 * in this class.
	 */
	protected WFSRequest input;
	/**
	 * Connection that carries the whole transaction. execute turns auto-commit off on it before
	 * any lock or write, and turns it back on after the final commit or when a lock or commit step
	 * fails.
	 */
	protected Connection conn;
	/**
	 * Receives the TransactionResponse at the end of execute, but only when it does not already
	 * hold a result.
	 */
	protected WFSResult wfsResult;
	static Logger logger =	Logger.getLogger("oracle.spatial.wfs.Transaction");
	/**
	 * Only stores its arguments; no database work happens until execute is called.
	 */
	public Transaction(WFSRequest input,Connection conn,WFSResult wfsResult) throws WFSException{
		this.input=input;
		this.conn=conn;
		this.wfsResult=wfsResult;
	}
	/**
	 * Runs the whole transaction and returns the response filled by the operations. The tReq and
	 * sessionId arguments are overwritten before use: tReq with the request taken from input, and
	 * sessionId with the session found for the lock token. Both are later handed to rollbackTxn on
	 * failure. The steps run strictly in this order: lock, collect unlock info, execute the
	 * operations, then either roll back or refresh the cache, release locks and commit. Each
	 * failure is raised as a WFSException with a code for its stage.
	 */
	public TransactionResponse execute(TransactionRequest tReq,String sessionId) throws SQLException, XSLException,RuntimeException, WFSException,Exception
	{
		// One response object is shared by every operation. Each process method sets its status,
		// and the execution loop below stops at the first operation that leaves it unsuccessful.
		TransactionResponse tResp = new TransactionResponse();
		try
		{
			TransactionRequest tr =(TransactionRequest)input.getRequest();
			tReq = tr;
			// An empty transaction is marked successful up front, because no operation will run to
			// set the status.
			if (tr.getOpCount() == 0) {
				tResp.setStatusSuccess(true);
			}
			ArrayList operations = tr.getOperations();
			String lockId = tr.getLockId();
			ArrayList metaDataList = new ArrayList();
			// From here on, all statements belong to one database transaction, which ends with the
			// commit or one of the rollbacks below.
			conn.setAutoCommit(false);
			// Without a lock id, the request locks the rows it will change itself; with one, it
			// takes over the rows already locked under that token.
			if(tr.getLockId() == null)
			{
				// True only for the first locking call of this request and false for every later
				// one, whichever of the two lock methods is used.
				boolean first = true;
				if(operations != null){
					for(int index = 0;index < operations.size(); index++)
					{
						// Recomputed for each operation from the cache manager and passed to the
						// locking call for single-type operations.
						boolean isIndexTableViewFeatureType = false;
						try{
							// Inserts create new rows, so they have nothing to lock.
							if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.InsertRequest"))
							{
							}
							else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest"))
							{
								logger.finest("Trying to lock before update  request");
								UpdateRequest updateRequest = (UpdateRequest)(operations.get(index));
								// A single named feature type locks by row id through lockRowsById
								// with the update request. Several type names go through
								// lockRowsMT with the parallel lists of namespaces and names.
								if(updateRequest.getTypeName() != null && updateRequest.getTypeNames().size() == 1)
								{
									Node oRootFilter = updateRequest.getFilter();
									// Feature types are keyed in the cache by namespace URL,
									// separator and local name; every cache lookup in this class
									// uses this key form.
									String sftName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + updateRequest.getTypeName();
									if (input.getCacheManager().isMTableViewFeatureType(sftName))
										isIndexTableViewFeatureType = true;
									ArrayList rootAttrsList = tr.getRootAttrs();
									ArrayList arlProcessedLockIds = new ArrayList();
									// The update request goes in the update slot and null in the
									// delete slot; the delete branch below swaps them. Each call
									// gets a fresh list of processed lock ids.
									WFSProcessor.lockRowsById(false,oRootFilter,conn,input,tResp,first,sftName,rootAttrsList, updateRequest , null, -1, arlProcessedLockIds, null, null,updateRequest.getIndexViewJoin(),updateRequest.getIndexInfo(),isIndexTableViewFeatureType);
									first = false;
								}
								else
								{
									Node oRootFilter = updateRequest.getFilter();
									ArrayList rootAttrsList = tr.getRootAttrs();
									WFSProcessor.lockRowsMT(oRootFilter,conn,input,tResp,first,updateRequest.getTypeNameNSURLs(),updateRequest.getTypeNames(),rootAttrsList);
									first = false;
								}
							}
							else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest"))
							{
								DeleteRequest deleteRequest = (DeleteRequest)(operations.get(index));
								// Same split as for updates: one type name locks by id, several go
								// through the multi-type lock.
								if (deleteRequest.getTypeName() != null && deleteRequest.getTypeNames().size()== 1)
								{
									Node oRootFilter = deleteRequest.getFilter();
									String sftName = deleteRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + deleteRequest.getTypeName();
									if (input.getCacheManager().isMTableViewFeatureType(sftName))
										isIndexTableViewFeatureType = true;
									logger.finest("DELETE FEATURE TYPE : " + sftName);

									ArrayList rootAttrsList = tr.getRootAttrs();

									ArrayList arlProcessedLockIds = new ArrayList();
									// Mirror of the update call, with the request moved to the
									// delete slot.
									WFSProcessor.lockRowsById(false,oRootFilter,conn,input,tResp,first,sftName,rootAttrsList, null, deleteRequest, -1, arlProcessedLockIds, null, null,deleteRequest.getIndexViewJoin(),deleteRequest.getIndexInfo(),isIndexTableViewFeatureType);
									first = false;
								}
								else
								{
									Node oRootFilter = deleteRequest.getFilter();
									ArrayList rootAttrsList = tr.getRootAttrs();
									WFSProcessor.lockRowsMT(oRootFilter,conn,input,tResp,first,deleteRequest.getTypeNameNSURLs(),deleteRequest.getTypeNames(),rootAttrsList);
									first = false;

								}
							}
						}
						catch (SQLException sqlexception)
						{
							logger.error(sqlexception);
							// Auto-commit is restored before WFS-1028 is raised. Every lock-phase
							// failure, whatever its exception type, maps to that code.
							conn.setAutoCommit(true);
							WFSProcessor.throwWFSException(input, "WFS-1028", sqlexception);
						}
						catch (DataException dataexception)
						{
							conn.setAutoCommit(true);
							WFSProcessor.throwWFSException(input, "WFS-1028", dataexception);
						}
						catch (CacheException cacheexception)
						{
							conn.setAutoCommit(true);
							WFSProcessor.throwWFSException(input, "WFS-1028", cacheexception);
						}
						catch (Exception e)
						{
							conn.setAutoCommit(true);
							WFSProcessor.throwWFSException(input, "WFS-1028",e);
						}
					}
				}
			}
			else
			{
				// Only a request with operations adopts the token; an empty one skips the token
				// steps.
				if(operations != null)
				{
					try
					{
						OracleCallableStatement statement =null;
						String sql = null;
						try
						{
							// Looks up which session currently owns the lock token. The result is
							// kept in sessionId so the token can be mapped back to that session if
							// the transaction fails.
							sql = "begin ? := MDSYS.SDO_WFS_LOCK.queryTokenSessionMap(?); end; ";
							statement = (OracleCallableStatement) conn.prepareCall(sql);
							statement.registerOutParameter(1,Types.VARCHAR);
							statement.setString(2,lockId);
							logger.finest("DB Command: "+sql);
							logger.finest("Parameter 1: "+lockId);
							statement.execute();
							sessionId = statement.getString(1);
						}
						catch(SQLException sqlexception)
						{
							// A failed lookup is not an error. sessionId stays null, and the
							// failure path then deletes the token mapping instead of restoring it.
							sessionId = null;
						}
						finally
						{
							// Closing the statement and clearing its cached entry run even when
							// the call fails. Each SQL text in this class is cleared the same way
							// after use.
							if(statement != null)statement.close();
							WFSUtil.clearPreparedCallableStatementsfromWLS(conn,sql,false);
						}

						OracleCallableStatement tokenStatement =null;
						String tokenSQL = null;
						try
						{
							// Transfers the lock token to this session so the rows locked under it
							// can be changed here. Unlike the lookup, a failure here is not
							// swallowed; it goes to the catch below.
							tokenSQL = " begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;";
							tokenStatement = (OracleCallableStatement) conn.prepareCall(tokenSQL);
							logger.finest(tokenSQL);
							logger.finest("lockId : "+lockId);
							tokenStatement.setString(1,lockId);
							tokenStatement.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
							logger.finest("DB Command: "+tokenSQL);
							logger.finest("Parameter 1: "+lockId);
							tokenStatement.execute();

						}
						finally
						{
							if(tokenStatement != null)tokenStatement.close();
							WFSUtil.clearPreparedCallableStatementsfromWLS(conn,tokenSQL,false);
						}
						// Commits the token transfer on its own, before any operation runs, so a
						// later rollback of the operations does not undo it.
						conn.commit();
					}
					catch(SQLException e)
					{
						// Rolls back the partial token steps, marks the response failed and
						// reports WFS-1028.
						conn.rollback();
						tResp.setStatusSuccess(false);
						logger.error(e);
						conn.setAutoCommit(true);
						WFSProcessor.throwWFSException(input, "WFS-1028", e);
					}
				}
			}
			// Second pass, after locking. For single-type updates and deletes, it computes which
			// locked rows the operation covers and stores that on the request, where the SOME
			// release step reads it back through getTableLockInfo. Multi-type operations store
			// nothing here, because their unlock works from the filter again.
			if(operations != null)
			{
				for(int index = 0;index < operations.size() ; index++)
				{
					boolean isIndexTableViewFeatureType = false;
					try{
						if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.InsertRequest"))
						{
						}
						else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest"))
						{
							logger.finest("Trying to lock before update  request");
							UpdateRequest updateRequest = (UpdateRequest)(operations.get(index));
							if(updateRequest.getTypeName() != null && updateRequest.getTypeNames().size() == 1)
							{
								Node oRootFilter = updateRequest.getFilter();
								String sftName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + updateRequest.getTypeName();
								if (input.getCacheManager().isMTableViewFeatureType(sftName))
									isIndexTableViewFeatureType= true;
								ArrayList rootAttrsList = tr.getRootAttrs();
								updateRequest.setTableLockInfo(WFSProcessor.getIdsToBeUnLocked(oRootFilter,conn,input,updateRequest ,null,sftName,rootAttrsList,updateRequest.getIndexViewJoin(),updateRequest.getIndexInfo(),isIndexTableViewFeatureType));
							}
						}
						else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest"))
						{
							DeleteRequest deleteRequest = (DeleteRequest)(operations.get(index));
							if (deleteRequest.getTypeName() != null && deleteRequest.getTypeNames().size() == 1)
							{
								Node oRootFilter = deleteRequest.getFilter();
								String sftName = deleteRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + deleteRequest.getTypeName();
								if (input.getCacheManager().isMTableViewFeatureType(sftName))
									isIndexTableViewFeatureType = true;
								logger.finest("DELETE FEATURE TYPE : " + sftName);

								ArrayList rootAttrsList = tr.getRootAttrs();
								deleteRequest.setTableLockInfo(WFSProcessor.getIdsToBeUnLocked(oRootFilter,conn,input,null,deleteRequest ,sftName,rootAttrsList,deleteRequest.getIndexViewJoin(),deleteRequest.getIndexInfo(),isIndexTableViewFeatureType));
							}
						}
					}
					catch (SQLException sqlexception)
					{
						logger.error(sqlexception);
						conn.setAutoCommit(true);
						WFSProcessor.throwWFSException(input, "WFS-1028", sqlexception);
					}
					catch (DataException dataexception)
					{
						conn.setAutoCommit(true);
						WFSProcessor.throwWFSException(input, "WFS-1028", dataexception);
					}
					catch (CacheException cacheexception)
					{
						conn.setAutoCommit(true);
						WFSProcessor.throwWFSException(input, "WFS-1028", cacheexception);
					}
				}
			}
			// Third pass: executes the operations in request order.
			if(operations != null)
			{
				// Holds one entry per operation position and is read back by index in the SOME
				// release step. Inserts, updates and multi-type deletes add null here; a
				// single-type delete passes the list to processDelete instead.
				ArrayList deleteList = new ArrayList();
				for(int index = 0;index < operations.size() ; index++)
				{
					//InsertRequest, UpdateRequest and DeleteRequest
					if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.InsertRequest"))
					{
						deleteList.add(null);
						long sTime = System.currentTimeMillis();
						// Inserts are timed and the time is logged at finest level. Unlike updates
						// and deletes, processInsert gets no operation index.
						processInsert(conn,(InsertRequest)(operations.get(index)),input,tResp,metaDataList);
						long eTime = System.currentTimeMillis();
						logger.finest("Processing Time(processInsert()): "+(double)(eTime - sTime)/1000+"s");
					}
					else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest"))
					{
						deleteList.add(null);
						UpdateRequest updateRequest = (UpdateRequest)(operations.get(index));
						// Single-type updates go to processUpdate, and several types to
						// processUpdateMT. Both get the lock id, the operation index and the
						// shared metadata list.
						if(updateRequest.getTypeName() != null && updateRequest.getTypeNames().size() == 1)
							ProcessUpdate.processUpdate(conn,lockId,updateRequest,input,tResp,index,metaDataList);
						else
							ProcessUpdate.processUpdateMT(conn,lockId,updateRequest,input,tResp,index,metaDataList);
					}
					else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest"))
					{
						DeleteRequest deleteRequest = (DeleteRequest)(operations.get(index));
						if(deleteRequest.getTypeName() != null && deleteRequest.getTypeNames().size() == 1)
							WFSProcessor.processDelete(conn,lockId,(DeleteRequest)(operations.get(index)),input,tResp,index,metaDataList,deleteList);
						else
						{
							deleteList.add(null);
							WFSProcessor.processDeleteMT(conn,lockId,(DeleteRequest)(operations.get(index)),input,tResp,index,metaDataList);
						}
					}
					// Stops at the first operation that leaves the response unsuccessful, so the
					// operations after it never run.
					if(!tResp.getStatusSuccess())
					{
						break;
					}
				}//for
				// Failure path: everything the operations wrote is rolled back, and the request
				// always ends here with WFS-1038.
				if(tResp.getStatusSuccess() != true)
				{
					try
					{
						// Undoes everything since the last commit. With a lock id, that is only
						// the operation writes, because the token transfer was committed before
						// they ran.
						conn.rollback();
						// If the token's earlier session was found, the token is mapped back to
						// it. Otherwise, with a lock id, the token's session mapping is deleted.
						if(tr.getLockId() != null && sessionId != null)
						{
							OracleCallableStatement pUpdateStatement = null;
							String pUpdateSQL= null;
							try
							{
								pUpdateSQL = "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ";
								pUpdateStatement = (OracleCallableStatement) conn.prepareCall(pUpdateSQL);
								pUpdateStatement.setString(1,lockId);
								pUpdateStatement.setString(2,sessionId);
								logger.finest("DB Command: "+pUpdateSQL);
								logger.finest("Parameter 1: "+lockId);
								logger.finest("Parameter 2: "+sessionId);
								pUpdateStatement.execute();
							}
							finally
							{
								if(pUpdateStatement != null)pUpdateStatement.close();
								WFSUtil.clearPreparedCallableStatementsfromWLS(conn,pUpdateSQL,false);
							}
							// The remapping is committed before the exception, so it survives any
							// rollback that the outer handler runs.
							conn.commit();
							WFSProcessor.throwWFSException(input, "WFS-1038", null);
						}
						else
						{
							if(tr.getLockId() != null)
							{
								OracleCallableStatement sessionStatement = null;
								String sessionSQL =null;
								try
								{
									sessionSQL = "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ";
									sessionStatement = (OracleCallableStatement) conn.prepareCall(sessionSQL);
									sessionStatement.setString(1,lockId);
									logger.finest("DB Command: "+sessionSQL);
									logger.finest("Parameter 1: "+lockId);
									sessionStatement.execute();
								}
								finally
								{
									if(sessionStatement != null)sessionStatement.close();
									WFSUtil.clearPreparedCallableStatementsfromWLS(conn,sessionSQL,false);
								}
								conn.commit();
							}
							// Raised whether or not a lock id was given.
							WFSProcessor.throwWFSException(input, "WFS-1038", null);
						}
					}
					catch(SQLException sqlexception)
					{
						// A database failure while restoring or deleting the token mapping also
						// surfaces as WFS-1038.
						WFSProcessor.throwWFSException(input, "WFS-1038", sqlexception);
					}
				}
				// Feature types write-locked in the cache. The finally block below unlocks them in
				// the same array order.
				String[] writerLockFTNS = null;
				//commit the txn if all of the ops are successful.
				try{
						// Only a fully successful transaction reaches the cache refresh, the lock
						// release and the commit.
						if(tResp.getStatusSuccess() == true)
						{
							/************** cache updation code **************************/
							if(metaDataList != null && metaDataList.size() > 0)
							{
								// Each feature type touched by the operations gets a cache write
								// lock. The locks are taken in sorted order, so any two
								// transactions request the types they share in the same sequence.
								writerLockFTNS = WFSProcessor.sortFeatureTypes(WFSProcessor.getDBOperationMetadataFeatureTypes(metaDataList));
								for(int fl = 0; fl < writerLockFTNS.length; fl++)
								{
									input.getCacheManager().writerDataLock(writerLockFTNS[fl]);
								}
							}
							if(metaDataList != null && metaDataList.size() > 0)
							{
								// Applies each operation's metadata to the cache in the order it
								// was recorded: op type 1 is an insert, 2 an update and 3 a
								// delete. Reloads read through this same connection before the
								// commit, so they see this transaction's uncommitted rows.
								for(int metaIndex = 0; metaIndex < metaDataList.size(); metaIndex++)
								{
									DBOperationMetaData dbMetaData = (DBOperationMetaData)metaDataList.get(metaIndex);
									if(dbMetaData.getOpType() == 1)// insert op
									{
										logger.finest("LOADING: " + dbMetaData.getSelectCriteria());
										// Reloads only the inserted rows. It selects them by the
										// OR of their key predicates, using the bind values
										// collected by processInsert.
										input.getCacheManager().loadTable(dbMetaData.getFeatureTypeNameNS(), dbMetaData.getFeatureTypeName(), conn, dbMetaData.getSelectCriteria(), dbMetaData.getBindParams());
									}
									else if(dbMetaData.getOpType() == 2)// update op
									{
										// Reloads the updated rows, then drops the cache entries
										// that the update listed as to be deleted.
										input.getCacheManager().loadTable(dbMetaData.getFeatureTypeNameNS(), dbMetaData.getFeatureTypeName(), conn, dbMetaData.getSelectCriteria(), dbMetaData.getBindParams());
										String fTableName = input.getCacheManager().getFeatureTableName(dbMetaData.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbMetaData.getFeatureTypeName());
										// Cached contents are a hashtable per feature table name,
										// keyed by the row key string.
										Hashtable tableCacheHt = (Hashtable)(input.getCacheManager().getFeatureTableContent().get(fTableName));
										ArrayList keyHostStringList = dbMetaData.getToBeDeletedKeys();

										if (keyHostStringList  != null){
											for (int count=0; count < keyHostStringList.size(); count++)
												tableCacheHt.remove(keyHostStringList.get(count));
										}
									}
									else if(dbMetaData.getOpType() == 3)// delete op
									{
										String fTableName = input.getCacheManager().getFeatureTableName(dbMetaData.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbMetaData.getFeatureTypeName());
										Hashtable tableCacheHt = (Hashtable)(input.getCacheManager().getFeatureTableContent().get(fTableName));
										ArrayList bindList = dbMetaData.getBindParams();
										// With formatted key columns, the metadata already holds
										// the cache keys to drop. Otherwise the keys are rebuilt
										// from the delete's bind values.
										if(input.getCacheManager().isFormattedFTPKCols(dbMetaData.getFeatureTypeNameNS() + CacheConstants.NS_SEP +dbMetaData.getFeatureTypeName()))
										{
											ArrayList hostStringKeysToBeDeleted = dbMetaData.getDeleteCacheRows();
											if (hostStringKeysToBeDeleted != null)
											{
												for (int j =0 ; j < hostStringKeysToBeDeleted.size(); j++)
													tableCacheHt.remove(hostStringKeysToBeDeleted.get(j));
											}
										}
										else
										{
											ArrayList ftKeyColName = WFSProcessor.getFtKeyColName(dbMetaData.getFeatureTypeNameNS() + CacheConstants.NS_SEP +dbMetaData.getFeatureTypeName(),input);
											// Bind values are consumed in groups of one per key
											// column and joined with ';' to form each row key. For
											// example, key columns (A, B) and bind values 1, 2, 3,
											// 4 remove keys "1;2" and "3;4". The bind list length
											// must be a multiple of the key column count.
											int index = 0;
											while (index < bindList.size())
											{
												String rowKey = "";
												for (int j = 0; j < ftKeyColName.size(); j++)
												{
													CacheItem item = (CacheItem)(bindList.get(index++));
													if (j< ftKeyColName.size()-1){
														rowKey = rowKey + item.strVal()+";";
													}
													else
														rowKey = rowKey + item.strVal();
												}
												tableCacheHt.remove(rowKey);
											}
										}
									}
								}
							}
							/************** cache updation code **************************/
							if(tr.getLockId() == null)
							{
								logger.finest("transactionRequest.getLockId() : NULL");
							}
							else
							{
								logger.finest("transactionRequest.getLockId() :" + tr.getLockId());
							}
							// A missing release action is treated as ALL and written back to the
							// request.
							if(tr.getReleaseAction() == null)
							{
								tr.setReleaseAction("ALL");
							}
							// SOME with a lock id: only the rows that each update or delete
							// covered are unlocked, and the token's expiry is reset before each
							// unlock. Inserts are skipped.
							if(tr.getReleaseAction().equals("SOME") && tr.getLockId() != null)
							{
								UpdateRequest updateRequest = null;
								DeleteRequest deleteRequest= null;
								ArrayList deleteArl = null;
								for(int index = 0;index < operations.size(); index++)
								{
									try{
										if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.InsertRequest"))
										{
										}
										else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest"))
										{
											updateRequest = (UpdateRequest)(operations.get(index));
											if(updateRequest.getTypeName() != null && updateRequest.getTypeNames().size() == 1)
											{
												Node oRootFilter = updateRequest.getFilter();
												String sftName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + updateRequest.getTypeName();
												ArrayList rootAttrsList = tr.getRootAttrs();
												String unLockIds = null;

												// The unlock uses the lock id carried by the
												// response if there is one, and otherwise the
												// request's own lock id.
												if(tResp.getLockId() != null)
												{
													unLockIds = tResp.getLockId();
												}
												else
												{
													unLockIds = tr.getLockId();
												}
												WFSUtilDAO.resetTokenExpiry(conn,unLockIds);
												// Unlocks the rows recorded on the request by
												// getIdsToBeUnLocked in the second pass.
												WFSProcessor.unLockRows(conn,input,unLockIds,sftName,updateRequest.getTableLockInfo());
											}
											else
											{
												Node oRootFilter = updateRequest.getFilter();
												String sftName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + updateRequest.getTypeName();
												ArrayList rootAttrsList = tr.getRootAttrs();
												String unLockIds = null;

												if(tResp.getLockId() != null)
												{ 
													unLockIds = tResp.getLockId();
												}
												else
												{
													unLockIds = tr.getLockId();
												}
												WFSUtilDAO.resetTokenExpiry(conn,unLockIds);
												// The multi-type unlock works from the filter and
												// the type lists rather than from stored row info.
												WFSProcessor.unLockRowsMT(oRootFilter,conn,input,unLockIds,updateRequest.getTypeNameNSURLs(),updateRequest.getTypeNames(),rootAttrsList);
											}
										}
										else if(operations.get(index).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest"))
										{
											deleteRequest = (DeleteRequest)(operations.get(index));
											deleteArl = (deleteList.get(index) != null) ? (ArrayList)(deleteList.get(index)) : null;
											if(deleteRequest.getTypeName() != null && deleteRequest.getTypeNames().size() == 1)
											{

												Node oRootFilter = deleteRequest.getFilter();
												String sftName = deleteRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + deleteRequest.getTypeName();
												ArrayList rootAttrsList = tr.getRootAttrs();
												String unLockIds = null;

												if(tResp.getLockId() != null)
												{
													unLockIds = tResp.getLockId();
												}
												else
												{
													unLockIds = tr.getLockId();
												}
												WFSUtilDAO.resetTokenExpiry(conn,unLockIds);

												// Same stored-row unlock as for updates, using the
												// delete request's lock info.
												WFSProcessor.unLockRows(conn,input,unLockIds,sftName,deleteRequest.getTableLockInfo());
											}
											else
											{
												Node oRootFilter = deleteRequest.getFilter();
												String sftName = deleteRequest.getTypeNameNSURL() + CacheConstants.NS_SEP + deleteRequest.getTypeName();
												ArrayList rootAttrsList = tr.getRootAttrs();
												String unLockIds = null;
												if(tResp.getLockId() != null)
												{
													unLockIds = tResp.getLockId();
												}
												else
												{
													unLockIds = tr.getLockId();
												}
												WFSUtilDAO.resetTokenExpiry(conn,unLockIds);
												WFSProcessor.unLockRowsMT(oRootFilter,conn,input,unLockIds,deleteRequest.getTypeNameNSURLs(),deleteRequest.getTypeNames(),rootAttrsList);
											}
										}
									}
									catch(SQLException exp){
										// An unlock failure aborts the release with WFS-1038
										// before the commit is reached, so no write is committed.
										logger.finest("During Unlock Rows");
										logger.error(exp);
										WFSProcessor.throwWFSException(input, "WFS-1038", exp);
									}
									catch(DataException de)
									{
										logger.error(de);
										WFSProcessor.throwWFSException(input, "WFS-1038", de);
									}
									catch(CacheException ce)
									{
										logger.error(ce);
										WFSProcessor.throwWFSException(input, "WFS-1038", ce);
									}
								}
							}
							else if(tr.getReleaseAction().equals("ALL") && tr.getLockId() != null)
							{
								OracleCallableStatement pUpdateStatement = null;
								String pUpdateSQL = null;
								try
								{
									// ALL with a lock id: the token's session mapping is deleted
									// in the same transaction as the writes, and commits with
									// them.
									pUpdateSQL = "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ";
									pUpdateStatement = (OracleCallableStatement) conn.prepareCall(pUpdateSQL);
									pUpdateStatement.setString(1,lockId);
									logger.finest("DB Command: "+pUpdateSQL);
									logger.finest("Parameter 1: "+lockId);
									pUpdateStatement.execute();
								}
								finally
								{
									if(pUpdateStatement != null)pUpdateStatement.close();
									WFSUtil.clearPreparedCallableStatementsfromWLS(conn,pUpdateSQL,false);
								}
							}
							else if(tr.getLockId() == null && tResp.getLockId() != null)
							{
								// No lock id in the request, but the response carries one set
								// during this request: that token's session mapping is removed
								// before the commit.
								String responseLockId = tResp.getLockId();
								OracleCallableStatement pUpdateStatement = null;
								String pUpdateSQL = null;
								try
								{
									pUpdateSQL = "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ";
									pUpdateStatement = (OracleCallableStatement) conn.prepareCall(pUpdateSQL);
									pUpdateStatement.setString(1,responseLockId);
									logger.finest("DB Command: "+pUpdateSQL);
									logger.finest("Parameter 1: "+responseLockId);
									pUpdateStatement.execute();
								}
								finally
								{
									if(pUpdateStatement != null)pUpdateStatement.close();
									WFSUtil.clearPreparedCallableStatementsfromWLS(conn,pUpdateSQL,false);
								}
							}
							long st = System.currentTimeMillis();
							// The one commit that makes the operation writes and the lock releases
							// permanent together. Auto-commit is restored only after it succeeds.
							conn.commit();
							long et = System.currentTimeMillis();
							logger.finest("Processing Time(commit()): "+(double)(et - st)/1000+"s");
							conn.setAutoCommit(true);
						}
				   }//try
					catch(SQLException sqlexception)
					{
						// A database error in the commit phase rolls everything back and reports
						// WFS-1015.
						conn.rollback();
						conn.setAutoCommit(true);
						WFSProcessor.throwWFSException(input, "WFS-1015", sqlexception);
					}
					finally
					{

						// Releases the cache write locks whether or not the commit succeeded.
						if(metaDataList != null && metaDataList.size() > 0)
						{
							for(int fl = 0; fl < writerLockFTNS.length; fl++)
							{
								input.getCacheManager().writerDataUnLock(writerLockFTNS[fl]);
							}
						}
					}
			}// Operations outer if
			// The response is stored only if no earlier step put a result in wfsResult.
			wfsResult.setType(WFSConstants.TRANSACTION);
			if(wfsResult.getResult() == null)
				wfsResult.setResult(tResp);
		} 
		catch (SQLException sqlexception)    {
            // Outer handlers: for a transaction request, rollbackTxn receives the request,
            // response and session id found above before the error is raised. A WFSException is
            // rethrown unchanged; other types are wrapped with their own codes.
            if (input.getType() == WFSConstants.TRANSACTION)
                WFSProcessor.rollbackTxn(conn, input, tReq, tResp, sessionId, sqlexception);

		    WFSProcessor.throwWFSException(input, "WFS-1030", sqlexception);
        } catch (RuntimeException runtimeException) {
            if (input.getType() == WFSConstants.TRANSACTION)
                WFSProcessor.rollbackTxn(conn, input, tReq, tResp, sessionId, runtimeException);

            WFSProcessor.throwWFSException(input, "WFS-1037", runtimeException); 
        } catch (WFSException wfsException) {
            if (input.getType() == WFSConstants.TRANSACTION)
                WFSProcessor.rollbackTxn(conn, input, tReq, tResp, sessionId, wfsException);

		    throw wfsException;
        } catch (Exception exception) {
            if (input.getType() == WFSConstants.TRANSACTION)
                WFSProcessor.rollbackTxn(conn, input, tReq, tResp, sessionId, exception);

		    WFSProcessor.throwWFSException(input, "WFS-1038", exception);
        }

		// Reached only when no exception left the method.
		return tResp;
	}
	
	/**
	 * Inserts every feature of one Insert operation and appends one ogc:FeatureId per feature to a
	 * single wfs:InsertResult. For each run of features whose table is cached, it adds insert
	 * metadata to dbMetaDataList. GML_FEATURE content is a list of feature nodes;
	 * WFS_FEATURECOLLECTION content is one collection whose member elements wrap the features; any
	 * other content type fails with WFS-1048. Checked errors mark the response failed, with the
	 * insert's handle as locator, before WFS-1038 is raised.
	 */
	protected static void processInsert(Connection conn,InsertRequest insertRequest,WFSRequest input,TransactionResponse tResp,ArrayList dbMetaDataList) throws WFSException
	{

		TransactionRequest tr =(TransactionRequest)input.getRequest();

		// Reused for every feature. Each statement is closed in the finally right after its
		// execute.
		OraclePreparedStatement insertSt = null;
		// Local name and namespace of the feature type handled last. They detect a change of type
		// between consecutive features and name the type in the final metadata.
		String inputElementName = null;
		String nameSpaceURL = null;
		// Cache state of the last feature's table; it decides whether the current run's keys are
		// recorded.
		boolean tableCached = false;

		try
		{
			if(insertRequest.getInsertContentType() == WFSConstants.GML_FEATURE)
			{
				logger.finest("Inside processInsert: WFSConstants.GML_FEATURE ");
				ArrayList contents = insertRequest.getContent();
				XMLElement insertElement = null;
				// The same OR criteria and bind list collect the keys of each run of features of
				// one type in this insert, whether inserted directly or through
				// processInsertDocBased. Example with a single key column FID and two features:
				// " t.FID = ?  OR t.FID = ? " with two bound values.
				String selectCriteria ="";
				ArrayList selectBindList = new ArrayList();
				for(int contentCount = 0; contentCount < contents.size();contentCount++)
				{
					Node featureNode = (Node)(contents.get(contentCount));
					// A feature of another type than the one before: the keys gathered so far are that
					// type's, and are recorded for it before this feature's are gathered.
					if(inputElementName != null && !(featureNode.getNamespaceURI() + CacheConstants.NS_SEP + featureNode.getLocalName()).equals(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
					{
						if(tableCached == true)
							dbMetaDataList.add(new DBOperationMetaData(1, nameSpaceURL, inputElementName, selectCriteria, selectBindList));
						selectCriteria = "";
						selectBindList = new ArrayList();
					}
					inputElementName = featureNode.getLocalName();
					nameSpaceURL = featureNode.getNamespaceURI();
					boolean isGml3 = false;
					logger.finest("ftNSUrl : " + nameSpaceURL + " ftName : " + inputElementName);
					// The GML3 flag is passed to every node processor for this feature.
					if (input.getCacheManager().isGML3(nameSpaceURL + CacheConstants.NS_SEP+inputElementName))
						isGml3 = true;

					String fTableName = input.getCacheManager().getFeatureTableName(nameSpaceURL + CacheConstants.NS_SEP + inputElementName);
					logger.finest("FEATURE TABLE NAME : " + fTableName);
					// The table name is checked as a SQL object name before it is used in the
					// insert text and the cache lookup.
					String objNameSQLValid = Util.checkSQLName(fTableName,CacheConstants.ObjNameMaxLen);
					tableCached = input.getCacheManager().isTableCached(objNameSQLValid);

					// Document-based feature types are stored through the database procedure. The
					// criteria string is wrapped in a StringBuffer so processInsertDocBased can
					// append to it, and is then copied back.
					if(input.getCacheManager().isDocBasedFeatureType(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
					{
						// The result element is created on the first feature, so one InsertResult
						// holds the ids of all features in this operation.
						if(insertElement == null)
						{
							insertElement = (XMLElement)(tResp.getXMLDocument() .createElementNS(CacheConstants.WFS_URL,"wfs:InsertResult"));
							if(insertRequest.getHandle() != null)
							{
								insertElement.setAttribute("handle",insertRequest.getHandle());
							}
						}
						StringBuffer selectCriteriaBuffer = new StringBuffer(selectCriteria);
						processInsertDocBased(conn,featureNode,input,tResp,selectCriteriaBuffer,selectBindList,insertElement,tableCached);
					   	selectCriteria=selectCriteriaBuffer.toString();
					}
					else
					{
						//get feature type attributes
						Hashtable colNameHt = input.getCacheManager().getFeatureTypeAttrMap(nameSpaceURL + CacheConstants.NS_SEP +inputElementName);
						// Each non-whitespace child of the feature is mapped to its column through
						// the attribute map and converted by its tag type: simple, array, or
						// otherwise complex. attrMapHt collects the column values.
						NodeList nl = featureNode.getChildNodes();
						Hashtable attrMapHt = new Hashtable();
						for(int xmlNodeCount = 0; xmlNodeCount < nl.getLength(); xmlNodeCount++)
						{
							Node xmlNode = nl.item(xmlNodeCount);
							if (WFSProcessor.isNotWSNode(xmlNode)){
								String xmlNodeName = xmlNode.getLocalName();
								String attrName = (String)colNameHt.get(xmlNodeName);
								ArrayList typeList = (ArrayList)(input.getCacheManager().getFeatureTypeTags().get(nameSpaceURL + CacheConstants.NS_SEP +inputElementName));

							if(WFSUtil.isTagTypeSimple(xmlNodeName,typeList,true,input))
							{
								WFSProcessor.processSimpleNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
								// Simple tags also have their XML attributes processed.
								WFSProcessor.processFeatureTypeSimpleTagAttrs(conn,attrMapHt,featureNode,xmlNode,input,isGml3);
							}
							else if(WFSProcessor.isTagTypeArray(xmlNodeName,typeList,true,input))
								WFSProcessor.processArrayNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
							else
								WFSProcessor.processComplexNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
							}
						}
						// Attributes on the feature element itself are added after its children.
						WFSProcessor.processFeatureTypeAttrs(conn,attrMapHt,featureNode,input,isGml3);
						ArrayList bindList=new ArrayList();
						String insertStr="";
						ArrayList ftKeyColName =  WFSProcessor.getFtKeyColName(nameSpaceURL + CacheConstants.NS_SEP +inputElementName,input);
						Object resultArr[] = new Object[2];
						// Builds the INSERT text and its bind values. resultArr[0] receives the
						// feature id string and resultArr[1] the key values, in the order of
						// ftKeyColName.
						insertStr= WFSProcessor.populateBindParams(bindList,objNameSQLValid,conn,attrMapHt,ftKeyColName,resultArr);
						try
						{
							insertSt = (OraclePreparedStatement)conn.prepareStatement(insertStr);
							input.getCacheManager().bindInputParams(conn,insertSt, bindList);
							logger.finest("DB Command :"+insertStr);
							WSProperties.logBindParams(logger,bindList);
							insertSt.executeUpdate();
						}
						finally
						{
							if(insertSt != null)insertSt.close();
							WFSUtil.clearPreparedCallableStatementsfromWLS(conn,insertStr,true);
						}
						// Success is set after each feature's insert; a later failure passes
						// through the catch blocks, which set it back to false.
						tResp.setStatusSuccess(true);
						if(insertElement == null)
						{
							insertElement = (XMLElement)(tResp.getXMLDocument() .createElementNS(CacheConstants.WFS_URL,"wfs:InsertResult"));
							if(insertRequest.getHandle() != null)
							{
								insertElement.setAttribute("handle",insertRequest.getHandle());
							}
						}
						XMLElement fidElement = (XMLElement)(tResp.getXMLDocument().createElementNS(CacheConstants.OGC_URL,"ogc:FeatureId"));
						insertElement.appendChild(fidElement);
						// Appends one term per key column to the run's reload criteria. With two
						// key columns A and B, a single feature already gives " t.A = ?  OR t.B =
						// ? " with two bound values.
						for(int index =0 ; index < ftKeyColName.size(); index++)
						{
							String key= (String) ftKeyColName.get(index);
							CacheItem item = (CacheItem)(((ArrayList)resultArr[1]).get(index));
							if (selectCriteria != null	&& !(selectCriteria.equals("")))
							{
								selectCriteria = selectCriteria + " OR t."+key+" = ? ";
							}
							else{
								selectCriteria = selectCriteria + " t."+key+" = ? ";
							}
							selectBindList.add(item);
						}

						// With formatted key columns, the fid is not the raw key. The new row is
						// read back by all its key columns joined with AND (keys A and B give " A
						// = ?  AND B = ? "), and the formatted key expression becomes the fid.
						if(input.getCacheManager().isFormattedFTPKCols(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
						{
							ArrayList fidBindList = new ArrayList();
							String fidCriteria = "";
							for(int index =0 ; index < ftKeyColName.size(); index++)
							{
								String key= (String) ftKeyColName.get(index);
								CacheItem item = (CacheItem)(((ArrayList)resultArr[1]).get(index));
								if (fidCriteria != null	&& !(fidCriteria.equals("")))
								{
									fidCriteria = fidCriteria + " AND "+key+" = ? ";
								}
								else{
									fidCriteria = fidCriteria + " "+key+" = ? ";
								}
								fidBindList.add(item);
							}
							String selectSql = " select "+input.getCacheManager().getFormattedKeyCols(nameSpaceURL + CacheConstants.NS_SEP +inputElementName)+
												"  from " +objNameSQLValid+ "  where "+ fidCriteria;
							resultArr[0] = WFSProcessor.getFidStrVal(nameSpaceURL + CacheConstants.NS_SEP +inputElementName,conn,selectSql,fidBindList,input);

							fidElement.setAttribute("fid",(String)resultArr[0]);
						}
						else
							fidElement.setAttribute("fid",(String)(resultArr[0]));
					}
				}//for
				// The keys of the last feature type handled are recorded here; those of the types
				// before it were recorded when the type changed.
				if(tableCached == true)
				{
					logger.finest("TABLE IS CACHED");
					DBOperationMetaData dbMetaData = new DBOperationMetaData();
					dbMetaData.setOpType(1);
					dbMetaData.setFeatureTypeNameNS(nameSpaceURL);
					dbMetaData.setFeatureTypeName(inputElementName);
					dbMetaData.setSelectCriteria(selectCriteria);
					dbMetaData.setBindParams(selectBindList);
					dbMetaDataList.add(dbMetaData);
				}
				else
					logger.finest("TABLE IS NOT CACHED");
				// The InsertResult is added to the response once per operation, after all its
				// features.
				tResp.addOpResult(insertElement);
				tResp.setHandle(tr.getHandle());
			}
			else if(insertRequest.getInsertContentType() == WFSConstants.WFS_FEATURECOLLECTION)
			{
				ArrayList contents = insertRequest.getContent();
				String selectCriteria ="";
				ArrayList selectBindList = new ArrayList();
				XMLElement insertElement = null;
				// Feature-collection content holds the collection as its only used item; the
				// collection's children are the members.
				Node collectionNode = (Node)(contents.get(0));
				NodeList nl = collectionNode.getChildNodes();
				for(int contentCount = 0; contentCount < nl.getLength(); contentCount++)
				{
					Node featureMember = nl.item(contentCount);
					if (!WFSProcessor.canIgnoreNode(featureMember))
					{
						String featureMemberNS = featureMember.getNamespaceURI();
						String featureMemberLN = featureMember.getLocalName();
						// A child counts as a member if it is a gml featureMember, or if the cache
						// manager lists it as a member element of this collection type. Other
						// children are skipped.
						if(featureMemberNS.equals(CacheConstants.GML_URL) && featureMemberLN.equals(WFSConstants.FEATURE_MEMBER) || input.getCacheManager().isFeatureMember(collectionNode.getNamespaceURI(),collectionNode.getLocalName(),featureMemberNS,featureMemberLN))
						{
							// first non-whitespace child is the feature itself
							Node feature = WFSProcessor.getFirstNonWSChildNode(featureMember);
							// A feature of another type than the one before: the keys gathered so far are that
							// type's, and are recorded for it before this feature's are gathered.
							if(inputElementName != null && !(feature.getNamespaceURI() + CacheConstants.NS_SEP + feature.getLocalName()).equals(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
							{
								if(tableCached == true)
									dbMetaDataList.add(new DBOperationMetaData(1, nameSpaceURL, inputElementName, selectCriteria, selectBindList));
								selectCriteria = "";
								selectBindList = new ArrayList();
							}
							inputElementName = feature.getLocalName();
							nameSpaceURL = feature.getNamespaceURI();
							boolean isGml3 = false;

							if (input.getCacheManager().isGML3(nameSpaceURL + CacheConstants.NS_SEP+inputElementName))
								isGml3 = true;
							String objNameSQLValid = Util.checkSQLName(input.getCacheManager().getFeatureTableName(nameSpaceURL + CacheConstants.NS_SEP +inputElementName),CacheConstants.ObjNameMaxLen);
							tableCached = input.getCacheManager().isTableCached(objNameSQLValid);

							if(input.getCacheManager().isDocBasedFeatureType(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
							{
								if(insertElement == null)
								{

									insertElement = (XMLElement)(tResp.getXMLDocument() .createElementNS(CacheConstants.WFS_URL,"wfs:InsertResult"));
									if(insertRequest.getHandle() != null)
									{
										insertElement.setAttribute("handle",insertRequest.getHandle());
									}
								}
								StringBuffer selectCriteriaBuffer = new StringBuffer(selectCriteria);
								processInsertDocBased(conn,feature,input,tResp,selectCriteriaBuffer,selectBindList,insertElement,tableCached);
								selectCriteria=selectCriteriaBuffer.toString();
							}
							else
							{
								//get feature type attributes
								Hashtable colNameHt = input.getCacheManager().getFeatureTypeAttrMap(nameSpaceURL + CacheConstants.NS_SEP +inputElementName);
								NodeList featureNl = feature.getChildNodes();
								Hashtable attrMapHt = new Hashtable();
								for(int xmlNodeCount = 0; xmlNodeCount < featureNl.getLength(); xmlNodeCount++)
								{
									Node xmlNode = featureNl.item(xmlNodeCount);
									if (WFSProcessor.isNotWSNode(xmlNode)){
										String xmlNodeName =  xmlNode.getLocalName();
										String attrName = (String)colNameHt.get(xmlNodeName);
										ArrayList typeList = (ArrayList)(input.getCacheManager().getFeatureTypeTags().get(nameSpaceURL + CacheConstants.NS_SEP +inputElementName));

										if(WFSUtil.isTagTypeSimple(xmlNodeName,typeList,true,input))
										{
											WFSProcessor.processSimpleNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
											WFSProcessor.processFeatureTypeSimpleTagAttrs(conn,attrMapHt,feature,xmlNode,input,isGml3);
										}
										else if(WFSProcessor.isTagTypeArray(xmlNodeName,typeList,true,input))
											WFSProcessor.processArrayNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
										else
											WFSProcessor.processComplexNode(conn,attrMapHt,attrName,xmlNode,typeList,input,true,isGml3);
									}
								}
								WFSProcessor.processFeatureTypeAttrs(conn,attrMapHt,feature,input,isGml3);
								ArrayList bindList=new ArrayList();
								String insertStr ="";
								ArrayList ftKeyColName = WFSProcessor.getFtKeyColName(nameSpaceURL + CacheConstants.NS_SEP +inputElementName,input);
								Object resultArr[] = new Object[2];
								insertStr = WFSProcessor.populateBindParams(bindList,objNameSQLValid,conn,attrMapHt,ftKeyColName,resultArr);
								try
								{
									insertSt = (OraclePreparedStatement)conn.prepareStatement(insertStr);
									input.getCacheManager().bindInputParams(conn,insertSt, bindList);
									logger.finest("DB Command :"+insertStr);
									WSProperties.logBindParams(logger,bindList);
									insertSt.executeUpdate();
								}
								finally
								{
									if(insertSt != null)insertSt.close();
									WFSUtil.clearPreparedCallableStatementsfromWLS(conn,insertStr,true);
								}
								tResp.setStatusSuccess(true);
								if(insertElement == null)
								{
									insertElement = (XMLElement)(tResp.getXMLDocument() .createElementNS(CacheConstants.WFS_URL,"wfs:InsertResult"));
									if(insertRequest.getHandle() != null)
									{
										insertElement.setAttribute("handle",insertRequest.getHandle());
									}
								}
								XMLElement fidElement = (XMLElement)(tResp.getXMLDocument().createElementNS(CacheConstants.OGC_URL,"ogc:FeatureId"));
								insertElement.appendChild(fidElement);

								for(int index =0 ; index < ftKeyColName.size(); index++)
								{
									String key= (String) ftKeyColName.get(index);
									CacheItem item = (CacheItem)(((ArrayList)resultArr[1]).get(index));
									if (selectCriteria != null	&& !(selectCriteria.equals("")))
									{
										// Builds the same reload criteria as the feature branch,
										// using a lowercase or.
										selectCriteria = selectCriteria + " or t."+key+" = ? ";
									}
									else{
										selectCriteria = selectCriteria + " t."+key+" = ? ";
									}
									selectBindList.add(item);
								}

								if(input.getCacheManager().isFormattedFTPKCols(nameSpaceURL + CacheConstants.NS_SEP + inputElementName))
								{
									ArrayList fidBindList = new ArrayList();
									String fidCriteria = "";
									for(int index =0 ; index < ftKeyColName.size(); index++)
									{
										String key= (String) ftKeyColName.get(index);
										CacheItem item = (CacheItem)(((ArrayList)resultArr[1]).get(index));
										if (fidCriteria != null	&& !(fidCriteria.equals("")))
										{
											fidCriteria = fidCriteria + " AND "+key+" = ? ";
										}
										else{
											fidCriteria = fidCriteria + " "+key+" = ? ";
										}
										fidBindList.add(item);
									}
									String selectSql = " select "+input.getCacheManager().getFormattedKeyCols(nameSpaceURL + CacheConstants.NS_SEP +inputElementName)+
															"  from " +objNameSQLValid+
															"  where "+ fidCriteria;

									resultArr[0] = WFSProcessor.getFidStrVal(nameSpaceURL + CacheConstants.NS_SEP +inputElementName,conn,selectSql,fidBindList,input);

									fidElement.setAttribute("fid",(String)resultArr[0]);
								}
								else
									fidElement.setAttribute("fid",(String)(resultArr[0]));
							}//else (notDocBased)
						}//if featureMember
					}//if(!WFSProcessor.canIgnoreNode)
				}
				// Here the result is added before the last run's metadata; the two go to separate
				// lists.
				tResp.addOpResult(insertElement);
				tResp.setHandle(tr.getHandle());
				if(tableCached == true)
				{
					DBOperationMetaData dbMetaData = new DBOperationMetaData();
					dbMetaData.setOpType(1);
					dbMetaData.setFeatureTypeNameNS(nameSpaceURL);
					dbMetaData.setFeatureTypeName(inputElementName);
					dbMetaData.setSelectCriteria(selectCriteria);
					dbMetaData.setBindParams(selectBindList);
					dbMetaDataList.add(dbMetaData);
				}
			}
			else {
				// Any other content type is rejected with WFS-1048, and the response names the
				// insert's handle as error locator.
				tResp.setStatusSuccess(false);
				tResp.setErrorLocator(insertRequest.getHandle());
				tResp.setHandle(tr.getHandle());
				WFSProcessor.throwWFSException(input, "WFS-1048", null);
			}
		}
		catch (SQLException sqlexception)
		{
			// Each checked failure marks the response failed, with the insert handle as locator
			// and the exception message, then raises WFS-1038.
			tResp.setStatusSuccess(false);
			tResp.setErrorLocator(insertRequest.getHandle());
			tResp.setMessage(sqlexception.getMessage());
			tResp.setHandle(tr.getHandle());
			logger.error(sqlexception);
			WFSProcessor.throwWFSException(input, "WFS-1038", sqlexception);
		}
		catch (IOException ioexception)
		{
			tResp.setStatusSuccess(false);
			tResp.setErrorLocator(insertRequest.getHandle());
			tResp.setMessage(ioexception.getMessage());
			tResp.setHandle(tr.getHandle());
			logger.error(ioexception);
			WFSProcessor.throwWFSException(input, "WFS-1038", ioexception);
		}
		catch (XSLException xslexception)
		{
			tResp.setStatusSuccess(false);
			tResp.setErrorLocator(insertRequest.getHandle());
			tResp.setMessage(xslexception.getMessage());
			tResp.setHandle(tr.getHandle());
			logger.error(xslexception);
			WFSProcessor.throwWFSException(input, "WFS-1038", xslexception);
		}
		catch (DataException dataexception)
		{
			tResp.setStatusSuccess(false);
			tResp.setErrorLocator(insertRequest.getHandle());
			tResp.setMessage(dataexception.getMessage());
			tResp.setHandle(tr.getHandle());
			logger.error(dataexception);
			WFSProcessor.throwWFSException(input, "WFS-1038", dataexception);
		}
		catch (WFSException wfsException) {
		    // A WFSException is rethrown as is, and the response status is left as it was.
		    throw wfsException;
		}
	}

	/**
	 * Inserts one feature of a document-based type by passing the feature XML and the type's
	 * cached mapping metadata to mdsys.sdo_wfs_process.preProcessInsert, whose VARCHAR out value
	 * is the new feature id. The id is appended as an ogc:FeatureId to insertElement. When the
	 * table is cached, a primary-key predicate and its bind value are added to the caller's reload
	 * criteria. Arguments are built positionally: each present value adds a ? and a bind item, and
	 * each absent one adds a literal null, so bind order matches placeholder order.
	 */
	protected static void processInsertDocBased(Connection conn,Node xmlNode,WFSRequest input,TransactionResponse tResp,StringBuffer selectCriteriaBuffer,ArrayList selectBindList,XMLElement insertElement,boolean tableCached) throws XSLException,IOException,SQLException,DataException, WFSException
	{
		String elemName = xmlNode.getLocalName();
		String elemNSUrl = xmlNode.getNamespaceURI();
		ArrayList nsList =((TransactionRequest)(input.getRequest())).getNSList();
		Hashtable ftTypTableHT = (Hashtable)(input.getCacheManager().getFeatureTypeTable().get(elemNSUrl + CacheConstants.NS_SEP +elemName));
		ArrayList ftTypIdPath = input.getCacheManager().getFeatureTypeIdPathList(elemNSUrl + CacheConstants.NS_SEP +elemName);
		XMLElement root = (XMLElement)(xmlNode.getOwnerDocument().getDocumentElement());
		XMLDocument tempDoc =new XMLDocument();
		XMLElement wfsResolve = (XMLElement)(tempDoc.createElement("wfsNSResolve"));
		if(elemNSUrl != null && !elemNSUrl.equals(WFSConstants.NULL))
		{
			wfsResolve.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:myns",elemNSUrl);
		}

		String pkColValue = "";
		// The type's primary key column names the predicate added to the reload criteria.
		String pkCol = (String)(ftTypTableHT.get(CacheConstants.PRIMARY_KEY));
		logger.finest("pkCol : " + pkCol);
		String pkColType = "string";
		ArrayList ftIdPK = null;
		ArrayList ftSpatialCol = input.getCacheManager().getFeatureTypeSpatialColList(elemNSUrl + CacheConstants.NS_SEP +elemName);
		String tableName = input.getCacheManager().getFeatureTableName(elemNSUrl + CacheConstants.NS_SEP +elemName);
		ArrayList bindList =new ArrayList();
		String curGeomId = "";

		// The feature is deep-copied into a new document of its own, so printing gives just this
		// feature as standalone XML for the XMLType.
		XMLDocument outDoc = new XMLDocument();
		Node importNode = outDoc.importNode(xmlNode, true);
		XMLElement outEle = (XMLElement)outDoc.appendChild(importNode);
		importNode = null;
		String featureName =  outEle.getLocalName();
		logger.finest("ftName : " + featureName);
		String ftNsUrl =  outEle.getNamespaceURI();
		logger.finest("ftNSUrl : " + ftNsUrl);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		outDoc.print(pw);
		String outXML = sw.toString(); // save the document to a string.
		logger.finest("outXML : " + outXML);
		// The XMLType is created on this connection from the printed text.
		XMLType xmlType =new XMLType(conn,outXML);

		ArrayList tempInsertList = new ArrayList();
		String insertStr = "begin mdsys.sdo_wfs_process.preProcessInsert ( ";
		OracleCallableStatement insertStatement= null;

		String ogcFidStr = "";
		try
		{
			// The XMLType is the first argument. Having just been created, it is always bound.
			if(xmlType != null)
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(xmlType);
				item.setType(CacheConstants.XML_TYPE);
				tempInsertList.add(item);
				insertStr += " ?";
			}
			else{
				insertStr += " null";
			}
			// The type's id paths are converted to a string list array. The name and namespace
			// come from the copied element, which keeps the original's.
			ArrayList spPtrArrList = input.getCacheManager().getFeatureTypeIdPathList(ftNsUrl + CacheConstants.NS_SEP +featureName);
		
			if(spPtrArrList != null)
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(WFSProcessor.convertArrayListToStringList(WFSProcessor.processIdPaths(spPtrArrList),conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}
			// The original spatial column list supplies two arguments: the columns themselves and
			// their processed paths. Both are null when the list is missing or empty.
			ArrayList spColArrList =  input.getCacheManager().getFeatureTypeOrigSpatialColList(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((spColArrList != null) && (spColArrList.size() >0))
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(WFSProcessor.convertArrayListToStringList(spColArrList,conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}
			if ((spColArrList != null) && (spColArrList.size() >0))
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(WFSProcessor.convertArrayListToStringListList(WFSProcessor.processSpatialPaths(spColArrList),conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}
			ArrayList srsArrList =   input.getCacheManager().getFeatureTypeSpatialSrsInfo(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((srsArrList != null) && (srsArrList.size() >0))
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(WFSProcessor.convertArrayListToStringListList(srsArrList,conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}
			ArrayList sparrPtrArrList = input.getCacheManager().getGenericSpatialCollPathList(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((sparrPtrArrList != null)&& (sparrPtrArrList.size() >0))
			{
				CacheItem item;
				item = new CacheItem();
				// Array spatial paths are resolved against the feature's XML document.
				item.setContent(WFSProcessor.convertArrayListToStringListList(WFSProcessor.processSpatialArrPaths((XMLDocument)xmlType.getDocument(),sparrPtrArrList),conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}
			
			ArrayList arrsrsArrList =   input.getCacheManager().getFeatureTypeSpatialArrSrsInfo(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((arrsrsArrList != null) && (arrsrsArrList.size() >0))
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(WFSProcessor.convertArrayListToStringListList(arrsrsArrList,conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
				insertStr += ", null";
			}

			// The namespace is always bound, with the NULL constant in place of a missing one.
			if (!((ftNsUrl == null) || ftNsUrl.equals(WFSConstants.NULL))){
				CacheItem item = new CacheItem();
				item.setContent(ftNsUrl);
				item.setType(java.sql.Types.VARCHAR);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else{
				CacheItem item = new CacheItem();
				item.setContent(WFSConstants.NULL);
				item.setType(java.sql.Types.VARCHAR);
				tempInsertList.add(item);
				insertStr += ", ?";
			}

			if(featureName != null)
			{
				CacheItem item;
				item = new CacheItem();
				item.setContent(featureName);
				item.setType(java.sql.Types.VARCHAR);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
			{
					insertStr += ", null";
			}
			CacheItem item = new CacheItem();
			// The feature type id is always passed, bound as NUMERIC.
			int fId = input.getCacheManager().getFeatureTypeId(ftNsUrl + CacheConstants.NS_SEP +featureName);
			item.setContent(new Integer(fId));
			item.setType(Types.NUMERIC);
			tempInsertList.add(item);
			insertStr += ", ?";

			//Owner and Object name
			item = new CacheItem();
			// The table name must be owner-qualified. The text before the first dot binds as owner
			// and the rest as object name, so SCOTT.ROADS gives SCOTT and ROADS; without a dot,
			// substring(0, -1) throws.
			String tabName = input.getCacheManager().getFeatureTableName(ftNsUrl + CacheConstants.NS_SEP +featureName);
		
			String ownerName = tabName.substring(0,tabName.indexOf("."));
			item.setContent(ownerName);
			item.setType(java.sql.Types.VARCHAR);
			tempInsertList.add(item);
			insertStr += ", ?";

			item= new CacheItem();
			item.setContent(tabName.substring(tabName.indexOf(".")+1));
			item.setType(Types.VARCHAR);
			tempInsertList.add(item);
			insertStr += ", ?";

			String ftSrsNS = input.getCacheManager().getFeatureTypeSRSNS(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if(ftSrsNS != null)
			{
				item = new CacheItem();
				item.setContent(ftSrsNS);
				item.setType(java.sql.Types.VARCHAR);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
				insertStr += ", null";

			boolean isGml3 = input.getCacheManager().isGML3(ftNsUrl + CacheConstants.NS_SEP +featureName);
			// The GML3 flag is sent as 'Y' for GML3 types and as null for others.
			String isGml3Str = "N";
			if (isGml3)
				isGml3Str = "Y";

			if(isGml3)
			{
				item = new CacheItem();
				item.setContent(isGml3Str);
				item.setType(java.sql.Types.VARCHAR);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else
				insertStr += ", null";


			ArrayList srids = input.getCacheManager().getFeatureTypeSpatialColSRIDList(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((srids != null)&& (srids.size() >0))
			{
				item = new CacheItem();
				logger.finest("getFeatureTypeSpatialColSRIDList");
				item.setContent(WFSProcessor.convertArrayListToSDONUMLIST(srids,conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else{
				insertStr += ", null";
			}

			ArrayList sridsarr = input.getCacheManager().getFeatureTypeSpatialArrColSRIDList(ftNsUrl + CacheConstants.NS_SEP +featureName);
			if ((sridsarr != null)&& (sridsarr.size() >0))
			{
				item = new CacheItem();
				logger.finest("getFeatureTypeSpatialArrColSRIDList");
				item.setContent(WFSProcessor.convertArrayListToSDONUMLIST(sridsarr,conn));
				item.setType(Types.ARRAY);
				tempInsertList.add(item);
				insertStr += ", ?";
			}
			else{
				insertStr += ", null";
			}


			// The final placeholder is the out parameter. Its index is one past the bind items,
			// since every ? before it has exactly one item. For example, with only the items
			// always present plus the feature name (XML, namespace, name, type id, owner, object)
			// there are 6, so the id is read from parameter 7.
			insertStr += ", ?); end;";
			logger.finest(" insertStr : " + insertStr);

			insertStatement = (OracleCallableStatement)conn.prepareCall(insertStr);

			input.getCacheManager().bindInputParams(conn,insertStatement, tempInsertList);
			insertStatement.registerOutParameter(tempInsertList.size() + 1, Types.VARCHAR);
			logger.finest("DB Command :"+insertStr);
			WSProperties.logBindParams(logger,tempInsertList);
			insertStatement.execute();
			ogcFidStr = insertStatement.getString(tempInsertList.size() + 1);
		}
		finally
		{
			if(insertStatement != null)insertStatement.close();
			WFSUtil.clearPreparedCallableStatementsfromWLS(conn,insertStr,false);
		}

		pkColValue = ogcFidStr;
		// Only a cached table needs the reload predicate; the returned id is bound as its key
		// value.
		if(tableCached == true)
		{
			CacheItem cItem = null;
			if(pkColType.equals("string"))
			{
				cItem = new CacheItem();
				cItem.setContent(pkColValue);
				cItem.setType(java.sql.Types.VARCHAR);
				bindList.add(cItem);
			}
			else{
				cItem = new CacheItem();
				cItem.setContent(new NUMBER(pkColValue));
				cItem.setType(Types.NUMERIC);
				bindList.add(cItem);
			}

			// Joins the existing criteria with OR, so all features of the run are reloaded in one
			// query.
			if ((selectCriteriaBuffer.toString() != null) && (!(selectCriteriaBuffer.toString().equals(""))))
			{
				selectCriteriaBuffer.append(" OR t."+pkCol+" = ? ");
			}
			else{
				selectCriteriaBuffer.append(" t."+pkCol+" = ? ");
			}
			selectBindList.add(cItem);
		}
		// Marks success and records the returned id as the new feature's fid.
		tResp.setStatusSuccess(true);
		XMLElement fIdInsElem = (XMLElement)(tResp.getXMLDocument().createElementNS(CacheConstants.OGC_URL,"ogc:FeatureId"));
		insertElement.appendChild(fIdInsElem);
		fIdInsElem.setAttribute("fid",pkColValue);

	}
}
