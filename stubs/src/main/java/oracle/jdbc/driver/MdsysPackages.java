// Stand-in for the database server's MDSYS packages and geometry constructor: Java functions that
// sql/mdsys_packages.sql registers in the stand-in database.
package oracle.jdbc.driver;

import oracle.spatial.geometry.JGeometry;

public class MdsysPackages
{
  /** SDO_GEOMETRY(gtype, srid, elemInfo array, ordinate array). */
  public static JGeometry sdoGeometry(int gtype, int srid, Integer[] elemInfo, Double[] ordinates)
  {
    int[] info = new int[elemInfo.length];
    for (int i = 0; i < info.length; i++)
      info[i] = elemInfo[i].intValue();
    double[] ords = new double[ordinates.length];
    for (int i = 0; i < ords.length; i++)
      ords[i] = ordinates[i].doubleValue();
    return new JGeometry(gtype, srid, info, ords);
  }

  /** SDO_WFS_PROCESS.isRowIdIn: 1 when the row id is in the list, else 0. */
  public static int isRowIdIn(String rowId, String[] rowIds)
  {
    for (int i = 0; rowIds != null && i < rowIds.length; i++)
      if (rowIds[i].equals(rowId))
        return 1;
    return 0;
  }

  /** SDO_FILTER(geometry, window): 'TRUE' when their MBRs meet in x and y, else 'FALSE'. */
  public static String sdoFilter(JGeometry geom, JGeometry window)
  {
    if (geom == null || window == null)
      return "FALSE";
    double[] g = geom.getMBR();
    double[] w = window.getMBR();
    int gd = geom.getDimensions(), wd = window.getDimensions();
    boolean meets = g[0] <= w[wd] && g[gd] >= w[0] && g[1] <= w[wd + 1] && g[gd + 1] >= w[1];
    return meets ? "TRUE" : "FALSE";
  }
}
