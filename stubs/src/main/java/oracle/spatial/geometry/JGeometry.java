// Stand-in for the spatial library's geometry: gtype = dimensions*1000 + type, SRID, element info
// and ordinates, stored in geometry columns of the stand-in database as a Java object.
package oracle.spatial.geometry;

import java.io.Serializable;
import java.util.Arrays;

public class JGeometry implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int gtype;
  private final int srid;
  private final int[] elemInfo;
  private final double[] ordinates;

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates)
  {
    this.gtype = gtype;
    this.srid = srid;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  /** The type digit of the gtype: 1 point, 2 line, 3 polygon, 5-7 multi. */
  public int getType()
  {
    return gtype % 1000;
  }

  public int getDimensions()
  {
    return gtype / 1000;
  }

  public int getSRID()
  {
    return srid;
  }

  public int[] getElemInfo()
  {
    return elemInfo;
  }

  public double[] getOrdinatesArray()
  {
    return ordinates;
  }

  /** Min per dimension, then max per dimension; an optimized rectangle spans its two corners. */
  public double[] getMBR()
  {
    int d = getDimensions();
    double[] mbr = new double[2 * d];
    Arrays.fill(mbr, 0, d, Double.POSITIVE_INFINITY);
    Arrays.fill(mbr, d, 2 * d, Double.NEGATIVE_INFINITY);
    for (int i = 0; i + d <= ordinates.length; i += d)
      for (int k = 0; k < d; k++) {
        mbr[k] = Math.min(mbr[k], ordinates[i + k]);
        mbr[d + k] = Math.max(mbr[d + k], ordinates[i + k]);
      }
    return mbr;
  }

  public String toStringFull()
  {
    return "JGeometry (gtype=" + gtype + ", srid=" + srid + ", elemInfo="
           + Arrays.toString(elemInfo) + ", ordinates=" + Arrays.toString(ordinates) + ")";
  }
}
