package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The answer of a Transaction.
 */
public class TransactionResponse
{
  XMLDocument xmlDocument = new XMLDocument();
  boolean statusSuccess;
  String lockId;
  String message;
  String handle;
  String errorLocator;

  public XMLDocument getXMLDocument() { return xmlDocument; }
  public boolean getStatusSuccess() { return statusSuccess; }
  public void setStatusSuccess(boolean success) { statusSuccess = success; }
  public String getLockId() { return lockId; }
  public void setMessage(String message) { this.message = message; }
  public void setHandle(String handle) { this.handle = handle; }
  public void setErrorLocator(String locator) { errorLocator = locator; }

  public void addOpResult(XMLElement result)
  {
    throw new UnsupportedOperationException("Transaction: Insert, Update, Delete and lock release (job J10)");
  }
}
