/*
 * A plain holder for one Delete operation: the type names and their namespace URLs sit in two
 * lists read by position, and the table lock information is the only field with a setter.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * A Transaction's Delete: the type names with their namespaces and the filter.
 */
public class DeleteRequest
{
  ArrayList typeNames = new ArrayList();
  ArrayList typeNameNSURLs = new ArrayList();
  Node filter;
  String handle;
  ArrayList tableLockInfo;

  /**
   * An empty list gives null rather than an exception; the namespace getter below does the same.
   */
  public String getTypeName() { return typeNames.isEmpty() ? null : (String)typeNames.get(0); }
  public String getTypeNameNSURL() { return typeNameNSURLs.isEmpty() ? null : (String)typeNameNSURLs.get(0); }
  public ArrayList getTypeNames() { return typeNames; }
  public ArrayList getTypeNameNSURLs() { return typeNameNSURLs; }
  public Node getFilter() { return filter; }
  public String getHandle() { return handle; }
  /**
   * A Delete carries no index view join or index info, so both return null.
   */
  public String getIndexViewJoin() { return null; }
  public ArrayList getIndexInfo() { return null; }
  public ArrayList getTableLockInfo() { return tableLockInfo; }
  public void setTableLockInfo(ArrayList info) { tableLockInfo = info; }
}
