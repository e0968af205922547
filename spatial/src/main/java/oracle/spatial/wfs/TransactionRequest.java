package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * A wfs:Transaction: its operations in order (InsertRequest, UpdateRequest, DeleteRequest), handle,
 * lockId, releaseAction, root attributes and namespace list.
 */
public class TransactionRequest
{
  ArrayList operations = new ArrayList();
  String handle;
  String lockId;
  String releaseAction;
  ArrayList rootAttrs = new ArrayList();
  ArrayList nsList = new ArrayList();

  public int getOpCount() { return operations.size(); }
  public ArrayList getOperations() { return operations; }
  public String getHandle() { return handle; }
  public String getLockId() { return lockId; }
  public String getReleaseAction() { return releaseAction; }
  public void setReleaseAction(String action) { releaseAction = action; }
  public ArrayList getRootAttrs() { return rootAttrs; }
  public ArrayList getNSList() { return nsList; }
}
