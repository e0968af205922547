package oracle.spatial.ws.stream3d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.SdoIteratorFromTheme;
import oracle.spatial.util.Logger;

/*
 * @Return HTTP response using OutputStream
*/
public class DoGetBase1
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.DoGetBase1");


	public static void doGetBase(
			DbSceneManager dbsm,
			String[] args,
			String[] tile,
			String[] format,
			String[] strLOD,
			String[] theme,
			String strXSize,
			String strYSize,
			String strTextureServletURL,
			double tile_depth,
		OutputStream os) throws IOException
    {
	    double dTileXSize = 0;
		double dTileYSize = 0;
		int iLOD;

		strTextureServletURL = strTextureServletURL.trim();

		try
		{
			dTileXSize = Double.parseDouble(strXSize.trim());
		    
			dTileYSize = Double.parseDouble(strYSize.trim());
		}
		catch (NumberFormatException nfe)
		{
		  logger.debug("NumberFormatException: " + nfe.getMessage());
		}
		
		logger.info("Tile X Width: " + dTileXSize);
		logger.info("Tile Y Width: " + dTileYSize);
		logger.info("URL of TextureServlet: " + strTextureServletURL);
		
		double[] dBBOXArray = new double[2];
		logger.info("Encoded coords for standard tile:" + tile[0]);
		dBBOXArray = RootReqInputProcessor.decodeTile(tile, dTileXSize, dTileYSize);
		logger.info("BBOX decoded coordinates:");
		for (int i=0; i< dBBOXArray.length/2; i++)
			logger.info("x= " + dBBOXArray[2*i] + " and " + "y= " + dBBOXArray[2*i+1]);

		JGeometry tileRegion = null;
		try
		{// Generate the tile rectangle as a closed polygon
			tileRegion = new JGeometry(
				2003,
				7407,
				new int[]{1,1003,1},
				new double[]{dBBOXArray[0], dBBOXArray[1],
				dBBOXArray[2], dBBOXArray[1],
				dBBOXArray[2], dBBOXArray[3],
				dBBOXArray[0], dBBOXArray[3],
				dBBOXArray[0], dBBOXArray[1]
				});
			logger.info("Tile Geometry: " + tileRegion.toStringFull());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		iLOD = -1;
		try
		{
			 iLOD = Integer.parseInt(strLOD[0].trim());
			 logger.info("LOD: " + iLOD);
		}
		catch (NumberFormatException nfe)
		{
			logger.debug("NumberFormatException: " + nfe.getMessage());
		}
		
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		
		try
		{
			DbTheme theme1 = dbsm.lookupTheme(theme[0]);
        	//.outputProcessed in StrmOutputProcessor Takes (String[] format, SdoIterator so, ObjectOutputStream oos)
			StrmOutputProcessor.outputProcessed(
					format, 
					new SdoIteratorFromTheme(theme1, tileRegion, true),
					oos);

			oos.close();
			os.write(baos.toByteArray());
	    }
		catch (Exception e)
		{
				e.printStackTrace();
				throw new IOException(e);
		}		
    }
}
