/*
 * Builds the xsd:schema root element of a WFS 1.1 DescribeFeatureType response. The root carries a
 * target namespace, qualified element form, version "1.1.0" and a leading xsd:import of the GML
 * namespace. The import's schemaLocation points under GML3_DIR when isGml3 is set and under
 * XSD_DIR otherwise. The request-based overload also copies the request's namespace list onto the
 * root as xmlns declarations plus an xsi schemaLocation. The document-based overload takes the
 * target namespace directly and adds no declarations. Neither overload appends the root to the
 * document; the element is returned to the caller.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DescribeFeatureTypeProcess11
{
  static Logger logger = Logger.getLogger(
               "oracle.spatial.wfs.DescribeFeatureTypeProcess11");


  public DescribeFeatureTypeProcess11() throws WFSException
  {
  }
  
  
  // Creates the root element of the describeFeature schema.
  protected static XMLElement generateDescribeFeatureRoot(
                             DescribeFeatureRequest input,
                             DescribeFeatureResponse output, 
                             boolean isGml3)
  {
    XMLDocument xmlDoc = output.getXMLDocument();
      
    XMLElement xsdSchema = (XMLElement)xmlDoc.createElementNS
             ("http://www.w3.org/2001/XMLSchema", "xsd:schema");
   
    // Only the first collected target namespace is used, so the request must already hold at least
    // one, normally filled by addTypeName; with a null or empty list this call throws.
    xsdSchema.setAttribute("targetNamespace", input.getTargetNamespace(0));

    // Add the namespace deltas
    ArrayList nsList = input.getNSList();
    // The request's namespace list must be set; each entry is a two-element String array of prefix
    // and URI.
    for (int i = 0; i < nsList.size(); i++)
    {
      String[] item = (String[])nsList.get(i);
      logger.finest("item[0]: " + item[0]);
      logger.finest("item[1]: " + item[1]);

      // Skip the default namespace and the XML Schema namespace;
      // schemaLocation goes into the xsi namespace
      if (!item[0].equals(WFSConstants.SCHEMALOCATION))
      {
        if (!item[0].equals("xmlns") && !item[1].equals(
                               "http://www.w3.org/2001/XMLSchema"))
           xsdSchema.setAttributeNS("http://www.w3.org/2000/xmlns/", CacheConstants.XMLNS + item[0],
                                      item[1]);

        }
        else if (item[0].equals(WFSConstants.SCHEMALOCATION))
        {
          // This test always holds when reached, because it is the negation of the outer
          // condition; the schemaLocation value is placed in the XML Schema instance namespace.
          xsdSchema.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                       CacheConstants.XSI + item[0], item[1]);
        }
    }

    xsdSchema.setAttribute("elementFormDefault", "qualified");

    // The version stays "1.1.0" even when isGml3 is set. isGml3 only changes which gml.xsd is
    // imported.
    xsdSchema.setAttribute("version", "1.1.0");

    XMLElement importNode = (XMLElement)xmlDoc.createElementNS
             ("http://www.w3.org/2001/XMLSchema", "xsd:import");
      
    importNode.setAttribute("namespace", "http://www.opengis.net/gml");
      
    if (isGml3)
      importNode.setAttribute("schemaLocation", WFSConstants.GML3_DIR + "gml.xsd");
    else
      importNode.setAttribute("schemaLocation", WFSConstants.XSD_DIR + "gml.xsd");
    
    // The import is appended before anything else, and XML Schema requires xsd:import to precede
    // the declarations later added to this root.
    xsdSchema.appendChild(importNode);
    
    return xsdSchema;
  }
  
  
  /**
   * Variant for callers that have only a document and a single namespace URI; unlike the other
   * overload it adds no xmlns or schemaLocation attributes.
   */
  static XMLElement generateDescribeFeatureRoot(XMLDocument xmlDoc, String targetNamespace,
                                                boolean isGml3)
  {
    XMLElement xsdSchema = (XMLElement)xmlDoc.createElementNS
                   ("http://www.w3.org/2001/XMLSchema", "xsd:schema");
      
      xsdSchema.setAttribute("targetNamespace", targetNamespace);
      
      xsdSchema.setAttribute("elementFormDefault", "qualified");

      xsdSchema.setAttribute("version", "1.1.0");

      XMLElement importNode = (XMLElement)xmlDoc.createElementNS
             ("http://www.w3.org/2001/XMLSchema", "xsd:import");
      
      importNode.setAttribute("namespace", "http://www.opengis.net/gml");
      
      if (isGml3)
        importNode.setAttribute("schemaLocation", WFSConstants.GML3_DIR + "gml.xsd");
      else
        importNode.setAttribute("schemaLocation", WFSConstants.XSD_DIR + "gml.xsd");
 

      xsdSchema.appendChild(importNode);
    
    return xsdSchema;
  }
}
