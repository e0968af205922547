/*
 * Fills a WFS 1.0.0 capabilities template in place and returns the same document; a null template
 * is returned unchanged. Service/OnlineResource gets baseURL as its text content. The
 * wfs:FeatureType children of wfs:FeatureTypeList are replaced by deep copies of the FEATUREDESC
 * root of each cached feature type whose WFS_VERSION is "1.0.0". Each such type's prefix and
 * namespace URL are declared on the root element. The onlineResource attribute is then set on the
 * first DCPType Get element and on every Post element. The static helpers collect child nodes
 * first and remove them afterwards, and they ignore whitespace-only text and comments.
 */
package oracle.spatial.wfs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * Fills in the WFS 1.0 GetCapabilities template with the
 * feature types and the service URLs.
 */
public class GetCapabilitiesProcess10 
{
  static Logger 
    logger = Logger.getLogger( "oracle.spatial.wfs.GetCapabilitiesProcess10");

  public GetCapabilitiesProcess10() 
      throws WFSException 
  {

  }
 
  protected static XMLDocument 
   parsing_template(CacheManager manager, XMLDocument xmlDoc, String baseURL, String postBaseURL)
    throws  SQLException, 
            XSLException,
            IOException 
  {
    boolean first = true;
    Node ftList = null;

    if (xmlDoc != null) 
    {  
      logger.finest("generating Capabilities Info for WFS 1.0");

      Enumeration htKeys = manager.getFeatureTypeTable().keys();

      /* Grabbing the root node element "WFS_Capabilities" */
      XMLElement wfsCap = (XMLElement)xmlDoc.getDocumentElement();
      logger.debug("Printing 1: " + WFSProcessor.convertXMLToString((XMLDocument)wfsCap.getOwnerDocument()));
      // A throwaway element in a fresh document that carries only the xmlns:wfs declaration; it
      // serves as the namespace resolver, so "wfs" in the XPath expressions below maps to
      // CacheConstants.WFS_URL whatever prefix the template itself uses.
      XMLElement tempNode = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
      logger.debug("Printing 2: " +WFSProcessor.convertXMLToString((XMLDocument)tempNode.getOwnerDocument()));
      tempNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wfs",
                              CacheConstants.WFS_URL);
      logger.debug("Printing 3: " + WFSProcessor.convertXMLToString((XMLDocument)tempNode.getOwnerDocument()));
      Node onlineResource = null;

      /* adding the base URL of the servlet to <Service><OnlineResource> */
      NodeList nodeList = wfsCap.selectNodes("//wfs:Service/wfs:OnlineResource", tempNode);
      logger.debug("Printing 3.3: " + nodeList.getLength());
      // Only the first match is changed; with no match or a null baseURL the template text stays
      // as it is.
      if (nodeList != null && nodeList.getLength() > 0) 
      {  
        onlineResource = nodeList.item(0);
        
        if (onlineResource != null && baseURL != null) 
        { 
          // All content children, elements included, are removed before the URL text is appended,
          // so the element ends up holding just baseURL.
          removeTextChildren(onlineResource);
          onlineResource.appendChild(wfsCap.getDocument().createTextNode(baseURL));
        }
      }

      /* writing the FeatureTypes for later */
      nodeList = wfsCap.selectNodes("//wfs:FeatureTypeList", tempNode);
      logger.debug("Printing 3.35: " + nodeList.getLength());
      // The template must contain a wfs:FeatureTypeList, because the first match is used below
      // without a null check.
      ftList = nodeList.item(0);
      logger.debug("Printing 3.4: " +WFSProcessor.convertXMLToString((XMLDocument)((XMLElement)ftList).getOwnerDocument()));
      // Only wfs:FeatureType children are dropped, so any other content of the list survives and
      // new entries are appended after it.
      removeChildren(ftList);
      logger.debug("Printing 3.5: " +WFSProcessor.convertXMLToString((XMLDocument)((XMLElement)ftList).getOwnerDocument()));

      /* loop through List of Feature Types in the workspace and replace
         FeatureType node in the list */
      while (htKeys.hasMoreElements()) 
      {  
        // Hashtable enumeration order is unspecified, so feature types are not listed in any
        // guaranteed order.
        String ftName = (String)htKeys.nextElement();
        logger.finest("ftName : "+ ftName);

        Hashtable xmlTable = (Hashtable)manager.getFeatureTypeTable().get(ftName);

        String version = (String)xmlTable.get(CacheConstants.WFS_VERSION);

        // Feature types registered for other WFS versions are left out of this template.
        if (version.equals("1.0.0")) 
        { 
          XMLDocument target = (XMLDocument)xmlTable.get(CacheConstants.FEATUREDESC);

          String featurePrefix = (String)xmlTable.get(CacheConstants.NAMESPACEPREFIX);
          String featureURL = (String)xmlTable.get(CacheConstants.NAMESPACEURL);

          // A namespace is declared only when the URL is present and differs from the
          // WFSConstants.NULL marker and a prefix exists; a second type with the same prefix
          // overwrites the earlier declaration.
          if (featureURL != null && !featureURL.equals(WFSConstants.NULL)) { 

            if (featurePrefix != null) { 
              wfsCap.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + featurePrefix, featureURL);
            }
          }

          if (first) { 
            logger.finest("First");
            XMLElement newChild = (XMLElement) target.getDocumentElement();
            logger.debug("Printing 4: " +WFSProcessor.convertXMLToString((XMLDocument)newChild.getOwnerDocument()));
            logger.finest("target.getAttribute() : "+ newChild.getAttribute("xmlns"));
            // importNode copies the cached description into xmlDoc, which appendChild requires,
            // and leaves the cached FEATUREDESC document untouched.
            ftList.appendChild(xmlDoc.importNode(newChild, true));
            logger.debug("Printing 5: " +WFSProcessor.convertXMLToString((XMLDocument)((XMLElement)ftList).getOwnerDocument()));
            logger.finest("len : "+ ftList.getChildNodes().getLength());
            first = false;
          }

          else 
          { 
            logger.finest("Second");
            XMLElement newChild = (XMLElement) target.getDocumentElement();
            logger.debug("Printing 6: " +WFSProcessor.convertXMLToString((XMLDocument)newChild.getOwnerDocument()));
            ftList.appendChild(xmlDoc.importNode(newChild, true));
            logger.debug("Printing 7: " +WFSProcessor.convertXMLToString((XMLDocument)((XMLElement)ftList).getOwnerDocument()));
            logger.finest("len : "+ ftList.getChildNodes().getLength());
          }
        }
      }

      logger.finest("final len : "+ ftList.getChildNodes().getLength());
      
      logger.finest("Placing getbaseURI and postbaseURI into output");

      /* Replacing end point information in <DCPTYPE> */
      NodeList getNodeList = wfsCap.selectNodes("//wfs:DCPType/wfs:HTTP/wfs:Get", tempNode);
      Node getNode = getNodeList.item(0);
      // When baseURL is not null, the template must contain a DCPType/HTTP/Get element, because
      // only the first match is cast and updated.
      if (baseURL != null)
        ((XMLElement)getNode).setAttribute("onlineResource", baseURL);

      NodeList postNodeList = wfsCap.selectNodes("//wfs:DCPType/wfs:HTTP/wfs:Post", tempNode);
      Node postNode = null;
      // Unlike Get, every Post element found gets the POST URL.
      for (int i = 0; i < postNodeList.getLength(); i++)
      {
        postNode = postNodeList.item(i);
        if (postBaseURL != null)
          ((XMLElement)postNode).setAttribute("onlineResource", postBaseURL);
        
      }
    }

    return xmlDoc;
  }

 
  /**
   * Removing <FeatureTypes>
   *
   */
  static void removeChildren(Node originalNode) {
    NodeList nl = originalNode.getChildNodes();
    // Nodes are gathered before any removal because the child NodeList is live; removing inside
    // the first loop would shift indexes and skip siblings.
    ArrayList removeNodes = new ArrayList();
    //find the <FeatureType> node
    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (isNotWSNode(node)) {
        if (node.getNamespaceURI().equals(CacheConstants.WFS_URL) && node.getLocalName().equals("FeatureType"))  {
          removeNodes.add(node);
        }
      }
    }

    //actually remove nodes
    for (int i=0; i<removeNodes.size(); i++) {
      originalNode.removeChild((Node)removeNodes.get(i));
    }

  }

  static void removeTextChildren(Node originalNode) {
    NodeList nl = originalNode.getChildNodes();
    ArrayList removeNodes = new ArrayList();
    //find the non-whitespace children
    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (isNotWSNode(node)) {
          removeNodes.add(node);

      }
    }

    //actually remove nodes
    for (int i=0; i<removeNodes.size(); i++) {
      // Removal happens only after the scan, for the same reason as in removeChildren.
      originalNode.removeChild((Node)removeNodes.get(i));
    }

  }

  // Whitespace-only text nodes and comments don't count as content
  static boolean isNotWSNode(Node node) {
    // A node counts as content unless it is a comment or a text node whose value is null or blank.
    // For example, "\n  " yields false, while "abc" or any element yields true.
    if ((node.getNodeName().equals("#text")
         && (node.getNodeValue() == null || node.getNodeValue().trim().equals("")))
        || node.getNodeType() == Node.COMMENT_NODE) {
      return false;
    }
    return true;
  }
}
