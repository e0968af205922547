package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * What one Transaction operation changed, for the row cache refresh after commit: the operation
 * (1 insert, 2 update, 3 delete), the feature type, the criteria and binds that select its rows,
 * and the cache keys to drop.
 */
public class DBOperationMetaData
{
  int opType;
  String featureTypeName;
  String featureTypeNameNS;
  String selectCriteria;
  ArrayList bindParams;
  ArrayList toBeDeletedKeys;
  ArrayList deleteCacheRows;

  public DBOperationMetaData() { }

  /** An operation on the rows of one feature type that the criteria and binds select. */
  DBOperationMetaData(int opType, String ns, String name, String criteria, ArrayList binds)
  {
    this.opType = opType;
    featureTypeNameNS = ns;
    featureTypeName = name;
    selectCriteria = criteria;
    bindParams = binds;
  }

  public int getOpType() { return opType; }
  public void setOpType(int opType) { this.opType = opType; }
  public String getFeatureTypeName() { return featureTypeName; }
  public void setFeatureTypeName(String name) { featureTypeName = name; }
  public String getFeatureTypeNameNS() { return featureTypeNameNS; }
  public void setFeatureTypeNameNS(String ns) { featureTypeNameNS = ns; }
  public String getSelectCriteria() { return selectCriteria; }
  public void setSelectCriteria(String criteria) { selectCriteria = criteria; }
  public ArrayList getBindParams() { return bindParams; }
  public void setBindParams(ArrayList binds) { bindParams = binds; }
  public ArrayList getToBeDeletedKeys() { return toBeDeletedKeys; }
  public ArrayList getDeleteCacheRows() { return deleteCacheRows; }
}
