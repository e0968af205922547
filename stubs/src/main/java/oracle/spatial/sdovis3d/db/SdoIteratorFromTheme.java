// Stand-in for the 3D visualization library's theme iterator: the theme's geometries whose MBR
// meets the region's MBR in x and y.
package oracle.spatial.sdovis3d.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.util.Util;

public class SdoIteratorFromTheme implements SdoIterator
{
  private final Iterator<JGeometry> geometries;

  public SdoIteratorFromTheme(DbTheme theme, JGeometry region, boolean mbrFilter) throws SQLException
  {
    ArrayList<JGeometry> found = new ArrayList<JGeometry>();
    double[] r = region.getMBR();
    int rd = region.getDimensions();
    String sql = "select " + Util.checkSQLName(theme.geometryColumn, 64) + " from "
                 + Util.checkSQLName(theme.table, 64);
    try (PreparedStatement ps = theme.conn.prepareStatement(sql)) {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        JGeometry g = (JGeometry)rs.getObject(1);
        if (g == null)
          continue;
        double[] m = g.getMBR();
        int d = g.getDimensions();
        if (m[0] <= r[rd] && m[d] >= r[0] && m[1] <= r[rd + 1] && m[d + 1] >= r[1])
          found.add(g);
      }
    }
    geometries = found.iterator();
  }

  public boolean hasNext()
  {
    return geometries.hasNext();
  }

  public JGeometry next()
  {
    return geometries.next();
  }
}
