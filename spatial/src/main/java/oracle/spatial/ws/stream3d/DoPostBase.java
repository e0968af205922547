/*
 * Turns a root request's bounding box into the XML that lists its tiles. The box is lifted to 3D
 * with z set to 0 and cut down to a 2D rectangle from its extent. RootReqInputProcessor.tilesInMBR
 * splits that rectangle into tile keys, and RootReqOutputProcessor.to_XML renders them. The XML
 * comes back through returnString[0], and the other String arrays are read at index 0.
 */
package oracle.spatial.ws.stream3d;

import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.util.Logger;

/*
 * @Return HTTP response using Root String
 */

public class DoPostBase
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.DoPostBase");
	public static void doPostBase(
	DbSceneManager dbsm,
	JGeometry map_req_MBR,
	String[] strLOD,
	String[] format,
	String[] scene,
	String[] args,//Unused
	String[] datasource,
	String strXTileSize, 
	String strYTileSize,
	String strTextureServletURL,
	double tile_depth,
	String[] returnString) throws Exception
	{		
		// A missing box ends the call without setting returnString[0], so the caller sees whatever
		// that slot held before.
		if (map_req_MBR == null)
		{
			logger.debug("Error: Map request has null bounding box");
			// If null then it will throw null exception
			return;
		}
		int iLOD = -1;	
		try
		{
			iLOD = Integer.parseInt (strLOD[0].trim());
		}
		catch (NumberFormatException nfe)
		{
		  logger.debug("NumberFormatException: " + nfe.getMessage());
		}

		// If a size fails to parse, it stays 0; because both parses share one try, a bad X size
		// also leaves Y at 0.
		double dTileXSize = 0;
		double dTileYSize = 0;
		strTextureServletURL = strTextureServletURL.trim(); //eliminating surrounding spaces
		try
		{
			dTileXSize = Double.parseDouble(strXTileSize.trim());
			dTileYSize = Double.parseDouble(strYTileSize.trim());
		}
		catch (NumberFormatException nfe)
		{
		  logger.debug("NumberFormatException: " + nfe.getMessage());
		}
		ArrayList res = new ArrayList();
		logger.info("Tile X Width: " + dTileXSize);
		logger.info("Tile Y Width: " + dTileYSize);
		logger.info("URL of StreamingServletVis3D: " + strTextureServletURL);
		logger.info("Scene Name: " + scene[0]);
		// Ordinates are read as x,y,z triples: x and y are copied and z is forced to 0, e.g.
		// {1,2,5, 3,4,7} becomes {1,2,0, 3,4,0}.
		double[] ordinates3D=new double[map_req_MBR.getOrdinatesArray().length];
		for (int i=0;i<map_req_MBR.getOrdinatesArray().length/3;i=i+1)
		{
			ordinates3D[3*i]=map_req_MBR.getOrdinatesArray()[3*i];
			ordinates3D[3*i+1]=map_req_MBR.getOrdinatesArray()[3*i+1];
			ordinates3D[3*i+2]=0.0;
		}
		// Adding 3000 puts a 3 in the gtype's dimension digit, e.g. type 3 gives 3003, to match
		// the triples built above.
		JGeometry bbox3D=new JGeometry(map_req_MBR.getType()+3000,map_req_MBR.getSRID(),map_req_MBR.getElemInfo(),ordinates3D);
		// For a 3D geometry getMBR gives min x, y, z then max x, y, z, which is why the rectangle
		// below takes indices 0, 1, 3 and 4.
		double[] mbr = bbox3D.getMBR();
		logger.debug("The 3D MBR of the BBOX Geometry\n" + mbr[0] + " , " + mbr[1] + " , " + mbr[2] + " \n "  + mbr[3] + " , " + mbr[4] + " , " + mbr[5]);
		JGeometry dimensions=new JGeometry(2003,bbox3D.getSRID(),new int[]{1,1003,3},new double[]{mbr[0], mbr[1], mbr[3], mbr[4]});
		try
		{
			//This call fills up the result array with the tile encoded strings.
			res = RootReqInputProcessor.tilesInMBR(dimensions,dTileXSize,dTileYSize,tile_depth);                  
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}	
		try
		{
			String xml = RootReqOutputProcessor.to_XML(res,format,strLOD,strTextureServletURL,scene,datasource,dbsm);
			returnString[0] = xml;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		// Log the XML response
		logger.info("XML response:" + returnString[0]);
	}
}
