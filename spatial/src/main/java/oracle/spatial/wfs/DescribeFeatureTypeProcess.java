/*
 * Builds the DescribeFeatureType output. execute first puts the GML namespace, then each requested
 * type's prefix and URL, into the request's namespace list, and has DescribeFeatureTypeProcess11
 * build the xsd:schema root from it. Each type then adds its declarations. A document-based type
 * copies the top-level children of its referenced or embedded schema, cut down to its own element
 * and with imports dropped. A relational type gets an element and a complexType generated from its
 * cached property list. generateFeatureTypeXSD runs the same relational generation in a standalone
 * schema document.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers DescribeFeatureType and builds the XSDs of feature types: a relational type's from its
 * cached property metadata, a document-based type's from its stored XSD.
 */
public class DescribeFeatureTypeProcess
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.DescribeFeatureTypeProcess");

  static final String XSD_URL = "http://www.w3.org/2001/XMLSchema";

  protected WFSRequest input;
  protected WFSResult wfsResult;

  public DescribeFeatureTypeProcess(WFSRequest input, WFSResult wfsResult)
  {
    this.input = input;
    this.wfsResult = wfsResult;
  }

  /** One xsd:schema holding the element declarations of the asked types. */
  public void execute() throws WFSException
  {
    DescribeFeatureRequest request = (DescribeFeatureRequest)input.getRequest();
    CacheManager manager = input.getCacheManager();
    DescribeFeatureResponse response = new DescribeFeatureResponse();
    ArrayList nsList = new ArrayList();
    // GML comes first in the namespace list, ahead of every requested type.
    nsList.add(new String[] { CacheConstants.GML_ALIAS, CacheConstants.GML_URL });
    for (int i = 0; i < request.getTypeNames().size(); i++)
    {
      // Each requested name is looked up as a key of the feature type table, and the second loop
      // repeats the same lookup.
      Hashtable ft = (Hashtable)manager.getFeatureTypeTable().get(request.getTypeNames().get(i));
      nsList.add(new String[] { (String)ft.get(CacheConstants.NAMESPACEPREFIX),
                                (String)ft.get(CacheConstants.NAMESPACEURL) });
    }
    request.setNSList(nsList);
    // Any version other than 1.1.0 is handled as 1.0.0, and the version attribute is then written
    // explicitly.
    boolean is11 = "1.1.0".equals(input.getVersion());
    XMLElement schema = DescribeFeatureTypeProcess11.generateDescribeFeatureRoot(request, response, is11);
    if (!is11)
      schema.setAttribute("version", "1.0.0");
    response.getXMLDocument().appendChild(schema);
    for (int i = 0; i < request.getTypeNames().size(); i++)
    {
      String ftName = (String)request.getTypeNames().get(i);
      Hashtable ft = (Hashtable)manager.getFeatureTypeTable().get(ftName);
      if (manager.isDocBasedFeatureType(ftName))
      {
        ArrayList names = new ArrayList();
        names.add(CacheManager.getNameSegment(ftName));
        String xsdRef = manager.getftXSDRef(ftName);
        // The embedded cached document is deep-cloned, so the removals below work on a copy and
        // not on the cached DESCRIBEFEATURETYPE entry.
        Document xsd = xsdRef != null ? manager.getftRefXSD(xsdRef)
          : (Document)((XMLDocument)ft.get(CacheConstants.DESCRIBEFEATURETYPE)).cloneNode(true);
        // names holds only the type's name segment, so every other top-level xsd:element is
        // removed; complexTypes and other declarations stay.
        removeRedundantXSDElements(xsd, names);
        // Import elements and non-element nodes are not copied; every other top-level child is
        // imported into the response document.
        for (Node n = xsd.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
          if (n.getNodeType() == Node.ELEMENT_NODE && !"import".equals(n.getLocalName()))
            schema.appendChild(response.getXMLDocument().importNode(n, true));
      }
      else
        appendFeatureTypeXSD(schema, ft, CacheManager.getNameSegment(ftName));
    }
    wfsResult.setType(WFSConstants.DESCRIBE_FEATURE_TYPE);
    wfsResult.setResult(response);
  }

  /**
   * The XSD of a relational feature type: its element, substitutable for gml:_Feature, and its
   * complexType with one element per property in metadata order; gml.xsd is imported from
   * XSD_DIR (GML3_DIR for a GML3 type).
   */
  public static XMLDocument generateFeatureTypeXSD(OracleConnection conn, String nsUrl, String name,
                                                   CacheManager manager, String dir, String version)
  {
    // The table key joins nsUrl, NS_SEP and name.
    Hashtable ft = (Hashtable)manager.getFeatureTypeTable().get(nsUrl + CacheConstants.NS_SEP + name);
    XMLDocument doc = new XMLDocument();
    XMLElement schema = DescribeFeatureTypeProcess11.generateDescribeFeatureRoot(doc, nsUrl,
                          ((Boolean)ft.get(CacheConstants.ISGML3)).booleanValue());
    // The given version is written as is. Declaring the type's prefix and gml lets the QName
    // values in the type and base attributes resolve.
    schema.setAttribute("version", version);
    schema.setAttributeNS(CacheConstants.XML_URL, "xmlns:" + ft.get(CacheConstants.NAMESPACEPREFIX), nsUrl);
    schema.setAttributeNS(CacheConstants.XML_URL, "xmlns:gml", CacheConstants.GML_URL);
    doc.appendChild(schema);
    appendFeatureTypeXSD(schema, ft, name);
    return doc;
  }

  /**
   * Creates all nodes in the schema's owner document, so they can be appended without importing.
   * Two siblings are appended: the element N of type prefix:NType, and NType extending
   * gml:AbstractFeatureType. For example, a nullable NUMBER(10) column tagged POP becomes an
   * xsd:element named POP with type xsd:decimal, minOccurs 0 and nillable true.
   */
  static void appendFeatureTypeXSD(XMLElement schema, Hashtable ft, String name)
  {
    Document doc = schema.getOwnerDocument();
    String prefix = (String)ft.get(CacheConstants.NAMESPACEPREFIX);
    Element elem = doc.createElementNS(XSD_URL, "xsd:element");
    elem.setAttribute("name", name);
    elem.setAttribute("type", prefix + ":" + name + "Type");
    elem.setAttribute("substitutionGroup", "gml:_Feature");
    schema.appendChild(elem);
    Element type = doc.createElementNS(XSD_URL, "xsd:complexType");
    type.setAttribute("name", name + "Type");
    Element content = doc.createElementNS(XSD_URL, "xsd:complexContent");
    Element extension = doc.createElementNS(XSD_URL, "xsd:extension");
    extension.setAttribute("base", "gml:AbstractFeatureType");
    Element sequence = doc.createElementNS(XSD_URL, "xsd:sequence");
    ArrayList attrs = (ArrayList)ft.get(CacheManager.ATTRS);
    for (int i = 0; i < attrs.size(); i++)
    {
      Hashtable attr = (Hashtable)attrs.get(i);
      Element prop = doc.createElementNS(XSD_URL, "xsd:element");
      prop.setAttribute("name", (String)attr.get(CacheConstants.TAGNAME));
      prop.setAttribute("type", xsdType((String)attr.get(CacheConstants.ATTRTYPE)));
      // A non-nullable property keeps XSD's default of exactly one occurrence.
      if (((Boolean)attr.get(CacheConstants.ISNULLABLE)).booleanValue())
      {
        prop.setAttribute("minOccurs", "0");
        prop.setAttribute("nillable", "true");
      }
      sequence.appendChild(prop);
    }
    extension.appendChild(sequence);
    content.appendChild(extension);
    type.appendChild(content);
    schema.appendChild(type);
  }

  /** The XSD type of a column type. */
  static String xsdType(String columnType)
  {
    // Matching ignores case and works by prefix, so NUMBER(10,2) and TIMESTAMP(6) map too; any
    // other type, VARCHAR2 included, becomes xsd:string.
    String t = columnType.toUpperCase();
    if (t.equals(CacheConstants.SPATIAL_COL_TYPE))
      return "gml:GeometryPropertyType";
    if (t.startsWith("NUMBER") || t.startsWith("INTEGER") || t.startsWith("FLOAT"))
      return "xsd:decimal";
    if (t.startsWith("DATE") || t.startsWith("TIMESTAMP"))
      return "xsd:dateTime";
    return "xsd:string";
  }

  /** Removes the top-level element declarations of the schema whose name is not in names. */
  public static void removeRedundantXSDElements(Document xsdDoc, ArrayList names)
  {
    Element schema = xsdDoc.getDocumentElement();
    // The next sibling is read before any removal, because a removed node no longer leads on
    // through the schema's children.
    for (Node n = schema.getFirstChild(); n != null; )
    {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.ELEMENT_NODE && "element".equals(n.getLocalName())
          && !names.contains(((Element)n).getAttribute("name")))
        schema.removeChild(n);
      n = next;
    }
  }
}
