/*
 * Collects the outcome of a Transaction while its operations run. The operations set the status
 * and the lock token, add InsertResult elements, and increase the update and delete counters.
 * getResponseElement then turns this state into the response element for the requested version.
 * The result is built into this object's own XMLDocument, using the element helper for each wfs:
 * child.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.spatial.ws.cache.CacheConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The answer of a Transaction: its status, the wfs:InsertResult elements with the new feature ids,
 * the counts of updated and deleted features and the lock token the transaction took.
 */
public class TransactionResponse
{
  /**
   * Owns every element the response builds; element() creates its nodes through the document of
   * whatever parent it is given.
   */
  XMLDocument xmlDocument = new XMLDocument();
  /**
   * Stays false until an operation sets it; it decides between SUCCESS and FAILED in the 1.0.0
   * form.
   */
  boolean statusSuccess;
  /**
   * The lock token the transaction took; WFSProcessor.lockRowsById creates it on first use and
   * reuses it afterwards.
   */
  String lockId;
  String message;
  String handle;
  String errorLocator;
  /**
   * The wfs:InsertResult elements, in the order addOpResult received them.
   */
  ArrayList insertResults = new ArrayList();
  /**
   * Package-level counters: ProcessUpdate and WFSProcessor.delete add each statement's affected
   * row count directly to these.
   */
  int totalUpdated;
  int totalDeleted;

  public XMLDocument getXMLDocument() { return xmlDocument; }
  public boolean getStatusSuccess() { return statusSuccess; }
  public void setStatusSuccess(boolean success) { statusSuccess = success; }
  public String getLockId() { return lockId; }
  public void setLockId(String lockId) { this.lockId = lockId; }
  public void setMessage(String message) { this.message = message; }
  public void setHandle(String handle) { this.handle = handle; }
  public void setErrorLocator(String locator) { errorLocator = locator; }

  public void addOpResult(XMLElement result)
  {
    insertResults.add(result);
  }

  /**
   * WFS_TransactionResponse (1.0.0): the InsertResults and TransactionResult/Status; or
   * TransactionResponse (1.1.0): TransactionSummary and InsertResults.
   */
  public Element getResponseElement(String version)
  {
    // Any version other than exactly "1.1.0", including null, gives the 1.0.0 form.
    boolean v11 = "1.1.0".equals(version);
    // The document itself is passed as parent, so element() creates the root without appending it;
    // the next lines set its version and append it.
    Element root = element(xmlDocument, v11 ? "TransactionResponse" : "WFS_TransactionResponse", null);
    root.setAttribute("version", v11 ? "1.1.0" : "1.0.0");
    xmlDocument.appendChild(root);
    if (!v11)
    {
      // In 1.0.0 each InsertResult element becomes a direct child of the root, ahead of
      // TransactionResult.
      for (int i = 0; i < insertResults.size(); i++)
        root.appendChild((Node)insertResults.get(i));
      Element result = element(root, "TransactionResult", null);
      if (handle != null)
        result.setAttribute("handle", handle);
      // The status is an empty element named SUCCESS or FAILED, nested inside wfs:Status.
      element(element(result, "Status", null), statusSuccess ? "SUCCESS" : "FAILED", null);
      if (message != null)
        element(result, "Message", message);
      return root;
    }
    Element summary = element(root, "TransactionSummary", null);
    Element inserts = xmlDocument.createElementNS(CacheConstants.WFS_URL, "wfs:InsertResults");
    int inserted = 0;
    for (int i = 0; i < insertResults.size(); i++)
    {
      Element result = (Element)insertResults.get(i);
      // Each child of an InsertResult counts as one inserted feature. For example, results holding
      // 2 and 1 feature ids give three wfs:Feature elements and totalInserted 3.
      for (Node fid = result.getFirstChild(); fid != null; fid = fid.getNextSibling(), inserted++)
      {
        Element feature = element(inserts, "Feature", null);
        // The InsertResult's handle is copied onto each of its Feature entries.
        if (result.hasAttribute("handle"))
          feature.setAttribute("handle", result.getAttribute("handle"));
        // Each id is deep-cloned, so the stored InsertResult keeps its children.
        feature.appendChild(fid.cloneNode(true));
      }
    }
    element(summary, "totalInserted", String.valueOf(inserted));
    element(summary, "totalUpdated", String.valueOf(totalUpdated));
    element(summary, "totalDeleted", String.valueOf(totalDeleted));
    // InsertResults is appended only when something was inserted, and it always follows
    // TransactionSummary.
    if (inserted > 0)
      root.appendChild(inserts);
    return root;
  }

  /** A new wfs: element appended to parent (unless parent is the document), with text if given. */
  static Element element(Node parent, String name, String text)
  {
    // Works both for the document and for a node inside it, so callers can pass either one.
    XMLDocument doc = (XMLDocument)(parent instanceof XMLDocument ? parent : parent.getOwnerDocument());
    Element e = doc.createElementNS(CacheConstants.WFS_URL, "wfs:" + name);
    if (text != null)
      e.appendChild(doc.createTextNode(text));
    // A node under the document is appended to it; the document itself is left for the caller to
    // append to.
    if (parent != doc)
      parent.appendChild(e);
    return e;
  }
}
