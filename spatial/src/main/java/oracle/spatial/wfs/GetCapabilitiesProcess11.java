/*
 * Rewrites a capabilities template in place. Every ows:Get and ows:Post under ows:DCP/ows:HTTP
 * gets an xlink:href set to the GET or POST base URL. The wfs:FeatureTypeList is emptied and
 * refilled with the cached FeatureType description of each type registered for version 1.1.0, and
 * the namespace prefix of each such type is declared on the root. XPath lookups resolve the wfs
 * and ows prefixes through a separate element that carries only their declarations.
 */
package oracle.spatial.wfs;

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
 * Fills in the WFS 1.1 GetCapabilities template with the 1.1.0 feature types and the service URLs
 * of the ows:OperationsMetadata.
 */
public class GetCapabilitiesProcess11
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.GetCapabilitiesProcess11");

  static final String OWS_URL = "http://www.opengis.net/ows";
  static final String XLINK_URL = "http://www.w3.org/1999/xlink";

  /**
   * Edits xmlDoc in place and returns it. A null document is returned unchanged; a null URL leaves
   * the template's own.
   */
  protected static XMLDocument parsing_template(CacheManager manager, XMLDocument xmlDoc,
                                                String baseURL, String postBaseURL)
    throws XSLException
  {
    if (xmlDoc == null)
      return xmlDoc;
    logger.finest("generating Capabilities Info for WFS 1.1");
    XMLElement wfsCap = (XMLElement)xmlDoc.getDocumentElement();
    // The resolver element only supplies prefix-to-URI bindings for selectNodes and is never
    // attached to xmlDoc.
    XMLElement resolver = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
    resolver.setAttributeNS(CacheConstants.XML_URL, "xmlns:wfs", CacheConstants.WFS_URL);
    resolver.setAttributeNS(CacheConstants.XML_URL, "xmlns:ows", OWS_URL);

    setHrefs(wfsCap.selectNodes("//ows:DCP/ows:HTTP/ows:Get", resolver), baseURL);
    setHrefs(wfsCap.selectNodes("//ows:DCP/ows:HTTP/ows:Post", resolver), postBaseURL);

    // The first FeatureTypeList found is used, and its children are removed first so that the list
    // holds only the appended types.
    Node ftList = wfsCap.selectNodes("//wfs:FeatureTypeList", resolver).item(0);
    GetCapabilitiesProcess10.removeChildren(ftList);
    Enumeration htKeys = manager.getFeatureTypeTable().keys();
    while (htKeys.hasMoreElements())
    {
      Hashtable xmlTable = (Hashtable)manager.getFeatureTypeTable().get(htKeys.nextElement());
      // Types registered for any other version, or for none, are skipped.
      if (!"1.1.0".equals(xmlTable.get(CacheConstants.WFS_VERSION)))
        continue;
      String featurePrefix = (String)xmlTable.get(CacheConstants.NAMESPACEPREFIX);
      String featureURL = (String)xmlTable.get(CacheConstants.NAMESPACEURL);
      // A namespace is declared only when both prefix and URL are present and the URL is not the
      // WFSConstants.NULL marker.
      if (featureURL != null && !featureURL.equals(WFSConstants.NULL) && featurePrefix != null)
        wfsCap.setAttributeNS(CacheConstants.XML_URL, "xmlns:" + featurePrefix, featureURL);
      XMLDocument target = (XMLDocument)xmlTable.get(CacheConstants.FEATUREDESC);
      ftList.appendChild(xmlDoc.importNode(target.getDocumentElement(), true));
    }
    return xmlDoc;
  }

  static void setHrefs(NodeList nodes, String url)
  {
    // With a null url the loop condition fails at once, so every matched href is left untouched.
    for (int i = 0; url != null && i < nodes.getLength(); i++)
      ((XMLElement)nodes.item(i)).setAttributeNS(XLINK_URL, "xlink:href", url);
  }
}
