/*
 * Maps between planar coordinates and tile keys of the form "i,j", where tile i along x covers
 * i*sizeX ± sizeX/2, and likewise for y. tilesInMBR lists every key whose index falls within the
 * rounded extent of a rectangle. encodeTile gives the key of a single point, and decodeTile turns
 * a key back into its tile's min/max box, so a point's key decodes to the tile around it.
 */
package oracle.spatial.ws.stream3d;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Logger;

public class RootReqInputProcessor
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.RootReqInputProcessor");
	public static ArrayList tilesInMBR(
		JGeometry mbr,
		double encoder_size_x,
		double encoder_size_y,
		double encoder_depth)
		throws SQLException, IOException, DataException, Exception
	{
		// return result array
		ArrayList return_result = new ArrayList();
		// mbr is in this format (minx, miny, maxx, maxy)
		long x_low = Math.round(mbr.getOrdinatesArray()[0]/encoder_size_x);
		// The rectangle's ordinates are read as min x, min y, max x, max y. With sizes 10, box
		// (-5, 0, 25, 14) gives x from round(-0.5)=0 to round(2.5)=3 and y from 0 to round(1.4)=1,
		// so 8 keys.
		long y_low = Math.round(mbr.getOrdinatesArray()[1]/encoder_size_y);
		long x_high = Math.round(mbr.getOrdinatesArray()[2]/encoder_size_x);
		long y_high = Math.round(mbr.getOrdinatesArray()[3]/encoder_size_y);
		logger.info("Limits: " + x_low + " , " + y_low + " , " + x_high + " , " + y_high);

			logger.info("Tile sizes:" + encoder_size_x + " , " + encoder_size_y);
		// results are in x, y pairs
	 	for (long i = x_low; i <= x_high; i=i+1)
			{
			 	// x is the outer loop, so keys come out as "0,0", "0,1", "1,0", "1,1" and so on.
			 	for (long j = y_low; j <= y_high; j=j+1)
				{
					return_result.add(java.lang.String.valueOf(i).concat (",").concat(java.lang.String.valueOf(j)));
				}
			}
		logger.info("Size of res: " + return_result.size());
		return return_result;
	}
	public static String[] encodeTile(double[] coordinates, double encoder_size_x, double encoder_size_y)
	{
		return encodeTile(coordinates[0],coordinates[1], encoder_size_x, encoder_size_y);
	}
	public static String[] encodeTile(double x, double y, double encoder_size_x, double encoder_size_y)
	{
		String[] encoded_coords = new String[1];
		// For x=26, y=14 and sizes 10, this gives "3,1".
		encoded_coords[0] = "".concat(java.lang.String.valueOf(Math.round(x / encoder_size_x))).concat(",").concat(java.lang.String.valueOf(Math.round(y / encoder_size_y)));
	
		return encoded_coords;
	}

	public static double[] decodeTile(String[] coordinates,double dTileXSize, double dTileYSize)
	{
		String s = "";
		int i = 0;
		double[] decoded_coords = new double[4];	

		logger.info("Label is:" + coordinates[0]);
		coordinates[0] = ",".concat(coordinates[0]); // leading separator so every number follows a comma
		// Each pass takes the number after the first comma and keeps the rest from its next comma
		// on; the loop ends when the rest has no comma. With sizes 10, "3,1" yields {25, 5, 35,
		// 15}. Numbers after the second are ignored, and coordinates[0] is left holding the last
		// number's text.
		while (coordinates[0].indexOf(",")!=-1)
		{
			int num=0;
                	s=coordinates[0].substring(coordinates[0].indexOf(",")+1);
                	if (s.indexOf(",")==-1)
                		num=Integer.valueOf(s);
                	else
                	{
                    		// Text that is not an integer throws NumberFormatException out of the
                    		// method.
                    		num=Integer.valueOf(s.substring(0,s.indexOf(",")));
                    		s=s.substring(s.indexOf(","));
                	}
                	coordinates[0]=s;
               	 	logger.info("num is:" + num);
			switch (i+1)
			{
				case 1: decoded_coords[0] = num*dTileXSize-dTileXSize/2;
					decoded_coords[2] = num*dTileXSize+dTileXSize/2;
					break;
				case 2: decoded_coords[1] = num*dTileYSize-dTileYSize/2;
					decoded_coords[3] = num*dTileYSize+dTileYSize/2;
					break;
				default:
                    			break;
			}
			i++;
        	}
		return decoded_coords;
	}
}
