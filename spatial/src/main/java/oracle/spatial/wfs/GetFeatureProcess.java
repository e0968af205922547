/*
 * Runs GetFeature in two stages. select walks each wfs:Query and resolves every listed type name
 * and its PropertyNames. It translates the ogc:Filter into a WHERE fragment with positional binds,
 * fetches the rows and trims them to what is left of maxFeatures. featureCollection then writes
 * these Selections as GML while tracking a 2D extent for gml:boundedBy. Filter translation
 * recurses through the logical operators. It turns predicates into column conditions for
 * relational types and into existsNode XPath tests for document-based ones, adding each bind in
 * the order its ? appears.
 */
package oracle.spatial.wfs;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML3g;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers GetFeature: each wfs:Query's types, PropertyNames and ogc:Filter select features, which
 * are written as a wfs:FeatureCollection (GML 2 for 1.0.0 types, GML 3 for 1.1.0 types). The
 * filter translation (translateFilter) is shared with locking, Update and Delete.
 */
public class GetFeatureProcess
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.GetFeatureProcess");

  protected WFSRequest input;
  protected Connection conn;
  protected WFSResult wfsResult;

  /** The features a query selected: its type, the property tags asked for, the rows. */
  static class Selection
  {
    /**
     * Key into the feature type table.
     */
    String ftName;
    /**
     * When empty, every property of the type is written.
     */
    ArrayList tags = new ArrayList();
    /**
     * Each row is a Hashtable of upper-case column name to CacheItem, already cut to the
     * maxFeatures budget.
     */
    ArrayList rows;
  }

  public GetFeatureProcess(WFSRequest input, Connection conn, WFSResult wfsResult)
  {
    this.input = input;
    this.conn = conn;
    this.wfsResult = wfsResult;
  }

  public void execute() throws SQLException, WFSException, DataException
  {
    Element request = (Element)input.getRequest();
    // 1.1.0 selects the GML 3 spelling of boundedBy; each feature's own GML flavour comes from its
    // type.
    XMLDocument doc = featureCollection(select(request), "1.1.0".equals(input.getVersion()),
                                        input.getCacheManager());
    wfsResult.setType(WFSConstants.GET_FEATURE);
    wfsResult.setResult(doc);
  }

  /** The features of each wfs:Query of the request, at most maxFeatures in all. */
  ArrayList select(Element request) throws SQLException, WFSException
  {
    CacheManager manager = input.getCacheManager();
    // Without maxFeatures the budget is unlimited; a value that is not an integer throws
    // NumberFormatException.
    int left = request.hasAttribute("maxFeatures") ? Integer.parseInt(request.getAttribute("maxFeatures").trim())
      : Integer.MAX_VALUE;
    ArrayList selections = new ArrayList();
    for (Node q = request.getFirstChild(); q != null; q = q.getNextSibling())
    {
      if (!"Query".equals(q.getLocalName()))
        continue;
      Element query = (Element)q;
      // typeName may list several names separated by whitespace or commas. For example, "ns:A,
      // ns:B" gives two Selections, and each applies the query's PropertyNames and Filter to its
      // own type.
      String[] typeNames = query.getAttribute("typeName").trim().split("[\\s,]+");
      for (int i = 0; i < typeNames.length; i++)
      {
        Selection s = new Selection();
        s.ftName = WFSProcessor.publishedTypeName(query, typeNames[i], input);
        Element filter = null;
        // PropertyNames are resolved against this type, so a name it lacks throws WFS-1051; if
        // several Filter children exist, the last one is used.
        for (Node n = query.getFirstChild(); n != null; n = n.getNextSibling())
          if ("PropertyName".equals(n.getLocalName()))
            s.tags.add(tag(input, s.ftName, n.getTextContent(), manager));
          else if ("Filter".equals(n.getLocalName()))
            filter = (Element)n;
        // Each type gets its own bind list, because translation appends binds positionally for
        // that type's SQL.
        ArrayList binds = new ArrayList();
        String where = translateFilter(input, filter, s.ftName, manager, binds);
        s.rows = selectRows(conn, s.ftName, where, binds, manager);
        // Rows over the budget are dropped from the end. For example, maxFeatures 10 with 7 rows
        // for the first type leaves 3 for the next. Once the budget reaches 0, later types still
        // add Selections, but they are empty.
        while (s.rows.size() > left)
          s.rows.remove(s.rows.size() - 1);
        left -= s.rows.size();
        selections.add(s);
      }
    }
    return selections;
  }

  /**
   * The rows that meet where: a cached type's keys come from SQL and the rows from the row
   * cache; other types' rows from SQL.
   */
  static ArrayList selectRows(Connection conn, String ftName, String where, ArrayList binds,
                              CacheManager manager)
    throws SQLException
  {
    String table = manager.getFeatureTableName(ftName);
    ArrayList keyCols = manager.getKeyColumns(ftName);
    // For a cached table only the key columns are selected, e.g. keys ID and REV give "t.ID,
    // t.REV". Each key row is then turned into a cache key and looked up in the table content.
    if (!manager.isTableCached(table))
      return manager.selectRows(conn, ftName, "t.*", where, binds);
    ArrayList keys = manager.selectRows(conn, ftName, "t." + String.join(", t.", keyCols), where, binds);
    ArrayList rows = new ArrayList();
    Hashtable cached = (Hashtable)manager.getFeatureTableContent().get(table);
    for (int i = 0; i < keys.size(); i++)
    {
      // Keys with no cached row are skipped, so fewer rows can come back than SQL matched.
      Object row = cached.get(CacheManager.rowKey((Hashtable)keys.get(i), keyCols));
      if (row != null)
        rows.add(row);
    }
    return rows;
  }

  static Hashtable ftTable(CacheManager manager, String ftName)
  {
    return (Hashtable)manager.getFeatureTypeTable().get(ftName);
  }

  /** The property (TAGNAME) of a PropertyName: its last step, without prefix; WFS-1051 if none. */
  static Hashtable attr(WFSRequest input, String ftName, String propertyName, CacheManager manager)
    throws WFSException
  {
    // Only the last step counts, and its prefix is cut, e.g. "ns:Road/ns:NAME" gives NAME; with no
    // colon, indexOf gives -1 and substring(0) keeps the step whole.
    String step = propertyName.trim().substring(propertyName.trim().lastIndexOf('/') + 1);
    step = step.substring(step.indexOf(':') + 1);
    ArrayList attrs = (ArrayList)ftTable(manager, ftName).get(CacheManager.ATTRS);
    for (int i = 0; i < attrs.size(); i++)
      if (step.equals(((Hashtable)attrs.get(i)).get(CacheConstants.TAGNAME)))
        return (Hashtable)attrs.get(i);
    WFSProcessor.throwWFSException(input, "WFS-1051", null);
    return null;
  }

  static String tag(WFSRequest input, String ftName, String propertyName, CacheManager manager)
    throws WFSException
  {
    return (String)attr(input, ftName, propertyName, manager).get(CacheConstants.TAGNAME);
  }

  /**
   * The SQL condition over the feature table (alias t) of an ogc:Filter, its values added to
   * binds as CacheItems; null when there is no filter. Document-based types take FeatureId,
   * GmlObjectId, comparisons, PropertyIsBetween and PropertyIsNull (WFS-1052 for others).
   */
  public static String translateFilter(WFSRequest input, Element filter, String ftName,
                                       CacheManager manager, ArrayList binds)
    throws WFSException
  {
    if (filter == null)
      return null;
    ArrayList conds = new ArrayList();
    // Children are joined with OR only when every one is a FeatureId or GmlObjectId, so two
    // FeatureIds select either feature; any other mix is joined with AND.
    boolean ids = true;
    for (Node n = filter.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
      {
        ids = ids && isId(n);
        conds.add(translate(input, (Element)n, ftName, manager, binds));
      }
    return "(" + String.join(ids ? " OR " : " AND ", conds) + ")";
  }

  static boolean isId(Node n)
  {
    return CacheConstants.FEATUREID_TAG.equals(n.getLocalName())
      || CacheConstants.GMLOBJECTID_TAG.equals(n.getLocalName());
  }

  static String translate(WFSRequest input, Element e, String ftName, CacheManager manager,
                          ArrayList binds)
    throws WFSException
  {
    String op = e.getLocalName();
    ArrayList args = new ArrayList();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        args.add(n);
    // The fid attribute is read first and gml:id otherwise, which covers both FeatureId and
    // GmlObjectId.
    if (isId(e))
      return idCondition(e.hasAttribute("fid") ? e.getAttribute("fid")
                         : e.getAttributeNS(CacheConstants.GML_URL, "id"), ftName, manager, binds);
    // Every operand element is translated recursively, and the operator's local name, upper-cased,
    // becomes the SQL connective.
    if (op.equals(CacheConstants.AND_TAG) || op.equals(CacheConstants.OR_TAG))
    {
      ArrayList conds = new ArrayList();
      for (int i = 0; i < args.size(); i++)
        conds.add(translate(input, (Element)args.get(i), ftName, manager, binds));
      return "(" + String.join(" " + op.toUpperCase() + " ", conds) + ")";
    }
    // Only the first operand element is negated.
    if (op.equals(CacheConstants.NOT_TAG))
      return "(NOT " + translate(input, (Element)args.get(0), ftName, manager, binds) + ")";
    // Ids and logical operators are handled above, so a document-based type reaches existsNode
    // only for property predicates.
    if (manager.isDocBasedFeatureType(ftName))
      return existsNode(input, e, args, ftName, manager, binds);
    // The first operand is the PropertyName; its column is qualified with the alias t.
    Hashtable attr = attr(input, ftName, ((Node)args.get(0)).getTextContent(), manager);
    String col = "t." + attr.get(CacheConstants.COLUMNNAME);
    // The loop steps by two through the suffix and operator pairs. For example, PropertyIsLessThan
    // binds the second operand and yields "t.COL < ?".
    for (int i = 0; i < COMPARISONS.length; i += 2)
      if (op.equals("PropertyIs" + COMPARISONS[i]))
      {
        binds.add(value(attr, ((Node)args.get(1)).getTextContent()));
        return col + " " + COMPARISONS[i + 1] + " ?";
      }
    if (op.equals(CacheConstants.PROPERTYISLIKE_TAG))
    {
      // The pattern is bound as text even for a NUMBER property. escapeChar is used when present,
      // otherwise the escape attribute, and likePattern escapes with the backslash named in the
      // ESCAPE clause.
      binds.add(value(null, likePattern(((Node)args.get(1)).getTextContent(), e.getAttribute("wildCard"),
        e.getAttribute("singleChar"), e.hasAttribute("escapeChar") ? e.getAttribute("escapeChar") : e.getAttribute("escape"))));
      return col + " LIKE ? ESCAPE '\\'";
    }
    if (op.equals(CacheConstants.PROPERTYISBETWEEN_TAG))
    {
      binds.add(value(attr, ((Node)args.get(1)).getTextContent()));
      binds.add(value(attr, ((Node)args.get(2)).getTextContent()));
      return col + " BETWEEN ? AND ?";
    }
    if (op.equals(CacheConstants.PROPERTYISNULL_TAG))
      return col + " IS NULL";
    // The second operand is the GML geometry, and a parse failure is reported as WFS-1052.
    if (op.equals(CacheConstants.BBOX_TAG))
    {
      CacheItem box = new CacheItem();
      box.setType(CacheConstants.SPATIAL_TYPE);
      try
      {
        box.setContent(GML3g.fromNodeToGeometry((Node)args.get(1)));
      }
      catch (DataException de)
      {
        WFSProcessor.throwWFSException(input, "WFS-1052", de);
      }
      binds.add(box);
      return "SDO_FILTER(" + col + ", ?) = 'TRUE'";
    }
    WFSProcessor.throwWFSException(input, "WFS-1052", null);
    return null;
  }

  /**
   * Pairs of Filter Encoding suffix and SQL operator; translate and existsNode both read them this
   * way.
   */
  static final String[] COMPARISONS = { "EqualTo", "=", "NotEqualTo", "<>", "LessThan", "<", "GreaterThan", ">",
                                        "LessThanOrEqualTo", "<=", "GreaterThanOrEqualTo", ">=" };

  /**
   * The existsNode test on the document column (CacheConstants.DATACOLALIAS) of a comparison,
   * PropertyIsBetween or PropertyIsNull on a property path of a document-based type, relative to
   * the feature element or from it; the XPath and its namespace declarations are bound.
   */
  static String existsNode(WFSRequest input, Element e, ArrayList args, String ftName,
                           CacheManager manager, ArrayList binds)
    throws WFSException
  {
    String op = e.getLocalName();
    Hashtable ft = ftTable(manager, ftName);
    String name = CacheManager.getNameSegment(ftName);
    // A path that does not start with the type's element is anchored to it. For example, for type
    // Road with prefix ns, "ns:name" becomes "ns:Road/ns:name", while a path starting with "Road"
    // or "x:Road" is kept.
    String path = ((Node)args.get(0)).getTextContent().trim();
    String first = path.split("/")[0];
    if (!first.substring(first.indexOf(':') + 1).equals(name))
      path = ft.get(CacheConstants.NAMESPACEPREFIX) + ":" + name + "/" + path;
    StringBuilder ns = new StringBuilder();
    // Each prefix in the path gets one declaration: its URI in the filter's scope, or the type's
    // namespace URL if it is undeclared there. A repeated prefix is declared only once.
    Matcher prefixes = Pattern.compile("([\\w.-]+):").matcher(path);
    while (prefixes.find())
    {
      String uri = e.lookupNamespaceURI(prefixes.group(1));
      if (ns.indexOf("xmlns:" + prefixes.group(1) + "=") < 0)
        ns.append(" xmlns:" + prefixes.group(1) + "=\""
                  + (uri == null ? ft.get(CacheConstants.NAMESPACEURL) : uri) + "\"");
    }
    String test = null;
    // A comparison tests the context node against a quoted literal, and <> becomes XPath's !=. For
    // example, PropertyIsNotEqualTo 5 gives "[. != '5']".
    for (int i = 0; i < COMPARISONS.length; i += 2)
      if (op.equals("PropertyIs" + COMPARISONS[i]))
        test = ". " + COMPARISONS[i + 1].replace("<>", "!=") + " " + xpathLiteral(((Node)args.get(1)).getTextContent());
    if (op.equals(CacheConstants.PROPERTYISBETWEEN_TAG))
      test = ". >= " + xpathLiteral(((Node)args.get(1)).getTextContent()) + " and . <= "
        + xpathLiteral(((Node)args.get(2)).getTextContent());
    // PropertyIsNull has no test: the bare path is bound and the result must differ from 1, which
    // means no such node exists.
    if (test == null && !op.equals(CacheConstants.PROPERTYISNULL_TAG))
      WFSProcessor.throwWFSException(input, "WFS-1052", null);
    // The XPath is bound before the namespace string, matching the order of the two ? in the
    // existsNode call.
    binds.add(value(null, "/" + path + (test == null ? "" : "[" + test + "]")));
    binds.add(value(null, ns.toString()));
    return "existsNode(t." + CacheConstants.DATACOLALIAS + ", ?, ?) " + (test == null ? "<> 1" : "= 1");
  }

  /** A literal as an XPath string, quoted so that no quote in it ends it. */
  static String xpathLiteral(String literal)
  {
    // With no single quote the literal is wrapped in single quotes, and otherwise in double
    // quotes. A literal holding both kinds, e.g. a'b"c, is built with concat: concat('a', "'",
    // 'b"c').
    literal = literal.trim();
    if (literal.indexOf('\'') < 0)
      return "'" + literal + "'";
    if (literal.indexOf('"') < 0)
      return "\"" + literal + "\"";
    return "concat('" + literal.replace("'", "', \"'\", '") + "')";
  }

  /** The key condition of a feature id "Type.k1;k2" (or "k1;k2"). */
  static String idCondition(String fid, String ftName, CacheManager manager, ArrayList binds)
  {
    // The type-name prefix is optional. The -1 limit keeps trailing empty values, so "Road.7;"
    // with two key columns binds 7 and an empty string. Key columns beyond the given values bind
    // null, so there is still one condition per key column.
    String prefix = CacheManager.getNameSegment(ftName) + ".";
    String[] values = (fid.startsWith(prefix) ? fid.substring(prefix.length()) : fid)
      .split(CacheConstants.PK_SEPARATOR_VAL, -1);
    ArrayList keyCols = manager.getKeyColumns(ftName);
    ArrayList conds = new ArrayList();
    for (int i = 0; i < keyCols.size(); i++)
    {
      conds.add("t." + keyCols.get(i) + " = ?");
      binds.add(value(null, i < values.length ? values[i] : null));
    }
    return "(" + String.join(" AND ", conds) + ")";
  }

  /** A literal as a bind value: a number for a NUMBER property when it reads as one. */
  static CacheItem value(Hashtable attr, String literal)
  {
    CacheItem item = new CacheItem();
    item.setType(Types.VARCHAR);
    item.setContent(literal == null ? null : literal.trim());
    // Only NUMBER properties are converted; a literal that does not parse stays as trimmed VARCHAR
    // text.
    if (attr != null && ((String)attr.get(CacheConstants.ATTRTYPE)).startsWith("NUMBER"))
      try
      {
        item.setContent(new BigDecimal(literal.trim()));
        item.setType(Types.NUMERIC);
      }
      catch (NumberFormatException nfe)
      {
      }
    return item;
  }

  /** The SQL LIKE pattern (escape \) of a Filter Encoding pattern. */
  static String likePattern(String pattern, String wildCard, String singleChar, String escapeChar)
  {
    // Wildcards become % and _, an escaped character is copied literally, and SQL's %, _ and
    // backslash are escaped. For example, with wildCard *, singleChar # and escapeChar !, the
    // pattern 10%!*a* becomes 10\%*a%. An escape character at the very end is treated as an
    // ordinary character.
    StringBuilder sql = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      String c = pattern.substring(i, i + 1);
      if (c.equals(escapeChar) && i + 1 < pattern.length())
        c = pattern.substring(++i, i + 1);
      else if (c.equals(wildCard) || c.equals(singleChar))
      {
        sql.append(c.equals(wildCard) ? "%" : "_");
        continue;
      }
      sql.append(c.equals("%") || c.equals("_") || c.equals("\\") ? "\\" + c : c);
    }
    return sql.toString();
  }

  /** The wfs:FeatureCollection of the selected features, bounded by their geometries' extent. */
  static XMLDocument featureCollection(ArrayList selections, boolean gml3, CacheManager manager)
    throws DataException, SQLException
  {
    XMLDocument doc = new XMLDocument();
    Element fc = doc.createElementNS(CacheConstants.WFS_URL, "wfs:FeatureCollection");
    fc.setAttributeNS(CacheConstants.XML_URL, "xmlns:gml", CacheConstants.GML_URL);
    doc.appendChild(fc);
    Element bounded = doc.createElementNS(CacheConstants.GML_URL, "gml:boundedBy");
    fc.appendChild(bounded);
    // extent stays null until the first geometry, and that decides between an unknown boundedBy
    // and a box.
    double[] extent = null;
    for (int s = 0; s < selections.size(); s++)
    {
      Selection sel = (Selection)selections.get(s);
      Hashtable ft = ftTable(manager, sel.ftName);
      String prefix = (String)ft.get(CacheConstants.NAMESPACEPREFIX);
      String name = CacheManager.getNameSegment(sel.ftName);
      boolean ftGml3 = manager.isGML3(sel.ftName);
      // Each selected type's prefix is declared on the collection root; a repeated type just sets
      // the same attribute again.
      fc.setAttributeNS(CacheConstants.XML_URL, "xmlns:" + prefix, (String)ft.get(CacheConstants.NAMESPACEURL));
      for (int r = 0; r < sel.rows.size(); r++)
      {
        Hashtable row = (Hashtable)sel.rows.get(r);
        Element member = doc.createElementNS(CacheConstants.GML_URL, "gml:" + CacheConstants.FEATURE_MEMBER);
        fc.appendChild(member);
        if (manager.isDocBasedFeatureType(sel.ftName))
        {
          // A document-based row holds its feature XML as text in DATACOL, which is parsed and
          // copied whole. PropertyNames therefore do not trim it, no fid is added, and its
          // geometries do not enter the extent.
          String xml = (String)((CacheItem)row.get("DATACOL")).getContent();
          member.appendChild(doc.importNode(new oracle.xdb.XMLType(null, xml).getDocument().getDocumentElement(), true));
          continue;
        }
        Element feature = doc.createElementNS((String)ft.get(CacheConstants.NAMESPACEURL), prefix + ":" + name);
        // The fid joins the name segment and the row key with a dot, the same prefix that
        // idCondition strips.
        String fid = name + "." + CacheManager.rowKey(row, manager.getKeyColumns(sel.ftName));
        if (ftGml3)
          feature.setAttributeNS(CacheConstants.GML_URL, "gml:id", fid);
        else
          feature.setAttribute("fid", fid);
        member.appendChild(feature);
        ArrayList attrs = (ArrayList)ft.get(CacheManager.ATTRS);
        for (int a = 0; a < attrs.size(); a++)
        {
          Hashtable attr = (Hashtable)attrs.get(a);
          String tag = (String)attr.get(CacheConstants.TAGNAME);
          // Null values, and properties outside a non-empty PropertyName list, are left out.
          CacheItem value = (CacheItem)row.get(((String)attr.get(CacheConstants.COLUMNNAME)).toUpperCase());
          if (value == null || value.getContent() == null || (sel.tags.size() > 0 && !sel.tags.contains(tag)))
            continue;
          Element prop = doc.createElementNS((String)ft.get(CacheConstants.NAMESPACEURL), prefix + ":" + tag);
          if (value.isSpatial())
          {
            JGeometry geom = (JGeometry)value.getContent();
            prop.appendChild(GML3g.toGML(geom, doc, ftGml3));
            // Only geometries written here widen the extent.
            extent = union(extent, geom.getMBR(), geom.getDimensions());
          }
          else
            prop.appendChild(doc.createTextNode(value.getContent() instanceof BigDecimal
              ? ((BigDecimal)value.getContent()).stripTrailingZeros().toPlainString() : value.strVal()));
          feature.appendChild(prop);
        }
      }
    }
    // The collection's version chooses the spelling for unknown bounds and the envelope form, even
    // when individual features use the other GML version.
    if (extent == null)
      gmlText(bounded, gml3 ? "gml:Null" : "gml:null", "unknown");
    else if (gml3)
    {
      Element envelope = gmlText(bounded, "gml:Envelope", null);
      gmlText(envelope, "gml:lowerCorner", extent[0] + " " + extent[1]);
      gmlText(envelope, "gml:upperCorner", extent[2] + " " + extent[3]);
    }
    else
      gmlText(gmlText(bounded, "gml:Box", null), "gml:coordinates",
              extent[0] + "," + extent[1] + " " + extent[2] + "," + extent[3]);
    return doc;
  }

  /** A new GML element appended to parent, with text if given. */
  static Element gmlText(Element parent, String name, String text)
  {
    Element e = parent.getOwnerDocument().createElementNS(CacheConstants.GML_URL, name);
    if (text != null)
      e.appendChild(parent.getOwnerDocument().createTextNode(text));
    parent.appendChild(e);
    return e;
  }

  /** The 2D extent (minx, miny, maxx, maxy) of extent and an MBR of d dimensions. */
  static double[] union(double[] extent, double[] mbr, int d)
  {
    // The MBR holds all minimums and then all maximums, so the maxima start at index d. For
    // example, the 3D MBR {0,1,2,5,6,7} contributes (0,1) to (5,6), and only x and y are kept.
    if (extent == null)
      return new double[] { mbr[0], mbr[1], mbr[d], mbr[d + 1] };
    return new double[] { Math.min(extent[0], mbr[0]), Math.min(extent[1], mbr[1]),
                          Math.max(extent[2], mbr[d]), Math.max(extent[3], mbr[d + 1]) };
  }
}
