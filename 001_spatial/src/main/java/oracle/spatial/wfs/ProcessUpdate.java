package oracle.spatial.wfs;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * The Update operation of a Transaction.
 */
public class ProcessUpdate
{
  static final String ISSUE = "Transaction: Insert, Update, Delete and lock release (job J10)";

  public static void processUpdate(Connection conn, String lockId, UpdateRequest request,
                                   WFSRequest input, TransactionResponse response, int index,
                                   ArrayList metaDataList)
  {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void processUpdateMT(Connection conn, String lockId, UpdateRequest request,
                                     WFSRequest input, TransactionResponse response, int index,
                                     ArrayList metaDataList)
  {
    throw new UnsupportedOperationException(ISSUE);
  }
}
