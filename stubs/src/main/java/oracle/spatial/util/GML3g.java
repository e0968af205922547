// Stand-in for the spatial library's GML converter: GML Envelope (or GML 2 Box), Point, LineString and Polygon
// (srsDimension 2 or 3, srsName ending in the SRID) to JGeometry, and points, lines and polygons
// to GML 2 or GML 3 elements.
package oracle.spatial.util;

import java.util.ArrayList;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GML3g
{
  public static JGeometry fromNodeToGeometry(Node node) throws DataException
  {
    Element geom = (Element)node;
    String type = geom.getLocalName() == null ? geom.getNodeName() : geom.getLocalName();
    int srid = srid(geom.getAttribute("srsName"));
    String dimAttr = geom.getAttribute("srsDimension");
    int dim = dimAttr.length() > 0 ? Integer.parseInt(dimAttr.trim()) : 0;
    ArrayList ords = new ArrayList();
    ArrayList elemInfo = new ArrayList();
    int gtype;
    if (type.equals("Box")) {
      add(ords, numbers(child(geom, "coordinates")));
      dim = ords.size() / 2;
      elemInfo.add(new int[] { 1, 1003, 3 });
      gtype = 3;
    } else if (type.equals("Envelope")) {
      double[] lower = numbers(child(geom, "lowerCorner"));
      dim = lower.length;
      add(ords, lower);
      add(ords, numbers(child(geom, "upperCorner")));
      elemInfo.add(new int[] { 1, 1003, 3 });
      gtype = 3;
    } else if (type.equals("Point")) {
      Element pos = child(geom, "pos");
      double[] p = numbers(pos != null ? pos : child(geom, "coordinates"));
      dim = dim > 0 ? dim : p.length;
      add(ords, p);
      elemInfo.add(new int[] { 1, 1, 1 });
      gtype = 1;
    } else if (type.equals("LineString")) {
      Element list = child(geom, "posList");
      double[] p = numbers(list != null ? list : child(geom, "coordinates"));
      if (dim == 0 && list != null && list.getAttribute("srsDimension").length() > 0)
        dim = Integer.parseInt(list.getAttribute("srsDimension").trim());
      dim = dim > 0 ? dim : 2;
      add(ords, p);
      elemInfo.add(new int[] { 1, 2, 1 });
      gtype = 2;
    } else if (type.equals("Polygon")) {
      gtype = 3;
      for (Node n = geom.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n.getNodeType() != Node.ELEMENT_NODE)
          continue;
        boolean exterior = n.getLocalName().equals("exterior") || n.getLocalName().equals("outerBoundaryIs");
        Element ring = child((Element)n, "LinearRing");
        Element list = child(ring, "posList");
        if (list == null)
          list = child(ring, "coordinates");
        if (dim == 0 && list.getAttribute("srsDimension").length() > 0)
          dim = Integer.parseInt(list.getAttribute("srsDimension").trim());
        elemInfo.add(new int[] { ords.size() + 1, exterior ? 1003 : 2003, 1 });
        add(ords, numbers(list));
      }
      dim = dim > 0 ? dim : 2;
    } else
      throw new DataException("GML geometry not supported: " + type);
    int[] info = new int[3 * elemInfo.size()];
    for (int i = 0; i < elemInfo.size(); i++)
      System.arraycopy((int[])elemInfo.get(i), 0, info, 3 * i, 3);
    double[] o = new double[ords.size()];
    for (int i = 0; i < o.length; i++)
      o[i] = ((Double)ords.get(i)).doubleValue();
    return new JGeometry(dim * 1000 + gtype, srid, info, o);
  }

  static int srid(String srsName)
  {
    String digits = srsName.replaceAll(".*?(\\d+)\\D*$", "$1");
    return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
  }

  static Element child(Element parent, String localName) throws DataException
  {
    if (parent == null)
      throw new DataException("GML element missing: " + localName);
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()))
        return (Element)n;
    return null;
  }

  static double[] numbers(Element e) throws DataException
  {
    if (e == null)
      throw new DataException("GML coordinates missing");
    String[] parts = e.getTextContent().trim().split("[\\s,]+");
    double[] values = new double[parts.length];
    for (int i = 0; i < parts.length; i++)
      values[i] = Double.parseDouble(parts[i]);
    return values;
  }

  static void add(ArrayList list, double[] values)
  {
    for (int i = 0; i < values.length; i++)
      list.add(Double.valueOf(values[i]));
  }

  static final String GML_URL = "http://www.opengis.net/gml";

  /** The GML element of a point, line or polygon: GML 3 (pos, posList) or GML 2 (coordinates). */
  public static Element toGML(JGeometry g, Document doc, boolean gml3) throws DataException
  {
    String[] names = { null, "Point", "LineString", "Polygon" };
    if (g.getType() < 1 || g.getType() > 3)
      throw new DataException("geometry type not supported in GML: " + g.getType());
    Element geom = doc.createElementNS(GML_URL, "gml:" + names[g.getType()]);
    geom.setAttribute("srsName", "EPSG:" + g.getSRID());
    int[] info = g.getElemInfo();
    double[] o = g.getOrdinatesArray();
    int d = g.getDimensions();
    if (g.getType() != 3) {
      geom.appendChild(coordinates(doc, o, d, gml3, g.getType() == 1 ? "gml:pos" : "gml:posList"));
      return geom;
    }
    for (int e = 0; e < info.length; e += 3) {
      int start = info[e] - 1;
      int end = e + 3 < info.length ? info[e + 3] - 1 : o.length;
      double[] ring = java.util.Arrays.copyOfRange(o, start, end);
      if (info[e + 2] == 3) {  // rectangle: lower left and upper right corners
        double[] c = ring;
        ring = new double[] { c[0], c[1], c[d], c[1], c[d], c[d + 1], c[0], c[d + 1], c[0], c[1] };
        d = 2;
      }
      boolean outer = info[e + 1] % 1000 == 3 && info[e + 1] / 1000 == 1;
      Element boundary = doc.createElementNS(GML_URL, gml3 ? (outer ? "gml:exterior" : "gml:interior")
                                             : (outer ? "gml:outerBoundaryIs" : "gml:innerBoundaryIs"));
      Element linearRing = doc.createElementNS(GML_URL, "gml:LinearRing");
      linearRing.appendChild(coordinates(doc, ring, d, gml3, "gml:posList"));
      boundary.appendChild(linearRing);
      geom.appendChild(boundary);
    }
    return geom;
  }

  static Element coordinates(Document doc, double[] o, int d, boolean gml3, String gml3Name)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < o.length; i++)
      text.append(i == 0 ? "" : i % d == 0 ? " " : gml3 ? " " : ",").append(number(o[i]));
    Element e = doc.createElementNS(GML_URL, gml3 ? gml3Name : "gml:coordinates");
    if (gml3 && gml3Name.equals("gml:posList"))
      e.setAttribute("srsDimension", String.valueOf(d));
    e.appendChild(doc.createTextNode(text.toString()));
    return e;
  }

  static String number(double v)
  {
    return v == Math.rint(v) ? String.valueOf((long)v) : String.valueOf(v);
  }
}
