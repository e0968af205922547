/*
 * Serves two kinds of 3D streaming reply onto the caller's OutputStream. The first doGetBase
 * decodes an encoded tile into a box through RootReqInputProcessor and builds that box as a
 * polygon. It then walks the named theme's objects inside the box with SdoIteratorFromTheme and
 * has StrmOutputProcessor serialize them as Java objects, all buffered in memory before any byte
 * reaches the stream. The second follows the theme's texture foreign key to a bitmap table and
 * streams the image BLOB whose key equals ids[0]. Only the first element of the theme, LOD and ids
 * arrays is read.
 */
package oracle.spatial.ws.stream3d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.ForeignKey;
import oracle.spatial.sdovis3d.db.SdoIteratorFromTheme;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;
import oracle.spatial.util.Util;
import oracle.sql.BLOB;

/*
 * @Return HTTP response using OutputStream
*/
public class DoGetBase
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.DoGetBase");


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
	    // If either size string is not a number, the failure is only logged at debug level and
	    // decoding goes on. A size that failed stays 0, and if X parses but Y does not, X keeps
	    // its parsed value.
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
		// The result must hold at least four values, read below as one corner (x, y) at [0],[1]
		// and the opposite corner at [2],[3]; the log loop prints them as x/y pairs.
		dBBOXArray = RootReqInputProcessor.decodeTile(tile, dTileXSize, dTileYSize);
		logger.info("BBOX decoded coordinates:");
		for (int i=0; i< dBBOXArray.length/2; i++)
			logger.info("x= " + dBBOXArray[2*i] + " and " + "y= " + dBBOXArray[2*i+1]);

		JGeometry tileRegion = null;
		try
		{// Generate the tile rectangle as a closed polygon
			// SDO_GTYPE 2003 is a two-dimensional polygon, and element info {1,1003,1} is one
			// exterior ring of straight segments starting at ordinate 1. The ring repeats its
			// first point to close, so five points give ten ordinates, running counter-clockwise
			// when [0],[1] is the lower-left corner. If construction throws, the trace is printed
			// and tileRegion stays null.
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
		
    // Output goes to a byte buffer first, so a failure while iterating writes nothing to os and
    // surfaces only as the IOException thrown below.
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

			// Closing flushes the object stream's internal buffer into baos; toByteArray before
			// this could miss the tail of the data.
			oos.close();
			os.write(baos.toByteArray());
	    }
		catch (Exception e)
		{
				e.printStackTrace();
				throw new IOException(e);
		}		
    }

	public static void doGetBase(
    OracleConnection conn,
		DbSceneManager dbsm,
		String[] theme,
		String[] ids,
    OutputStream os) throws IOException
	{
		DbTheme theme1;
		ForeignKey texturebitmapfk;
		String textureBitmapTable;
		String textureBitmapColumn;
		String textureBitmapColumnName;

        // The theme's texture style names the bitmap table and its key column (the foreign key's
        // target) as well as the image column. All three are concatenated into the SQL text, so
        // each first passes Util.checkSQLName with a limit of 64, and a rejection becomes an
        // IOException before any query runs.
        theme1 = dbsm.lookupTheme(theme[0]);
        
		// " text-bitmap-fk" defined in the theme is the foreign key
		texturebitmapfk = theme1.getStyle().getTextureStyle().getTextureBitmapFK();
		textureBitmapTable = texturebitmapfk.getTargetTable();
		textureBitmapColumn = texturebitmapfk.getTargetColumn();
		
		// get the column name that is the image column in the b table
        textureBitmapColumnName = (theme1.getStyle()).getTextureStyle().getTextureBitmapColumnName();
		try
		{
        textureBitmapColumnName = Util.checkSQLName(textureBitmapColumnName, 64);
        textureBitmapTable = Util.checkSQLName(textureBitmapTable, 64);
        textureBitmapColumn = Util.checkSQLName(textureBitmapColumn, 64);
		}
		catch (SQLException se)
		{
			logger.debug("SQLException: " + se.getMessage());
			se.printStackTrace();
			throw new IOException(se);
		}

		BLOB tileImg = null;
		InputStream in = null;
		OraclePreparedStatement ostmt = null;
		OracleResultSet rs = null;
		
		try
		{
			// get the texture bitmap from the foreign key target table
			String getStatement =
				"select a." + textureBitmapColumnName + " from " +
				textureBitmapTable + " a " + " where a." +
				textureBitmapColumn + " = ?";
			logger.info("Running sql statement to get texture: " + getStatement);
			// Only the key value ids[0] is bound as a parameter; with a table TEX, key ID and
			// image IMG the text would read "select a.IMG from TEX a where a.ID = ?".
			ostmt = (OraclePreparedStatement) conn.prepareStatement(getStatement);
			ostmt.setString(1, ids[0]);
			// If several rows match, the BLOB of the last row is kept. If none match, tileImg
			// stays null, getBinaryStream throws a NullPointerException, and the catch turns it
			// into an IOException.
			rs = (OracleResultSet) ostmt.executeQuery();
			
			// rs.next retrieves the next row in the result set
			while(rs.next())
			{
				// get the blob containing the texture bitmap
				tileImg = JDBCUtil.safeCastBLOB(rs,1);
			}// endwhile
			
			in = tileImg.getBinaryStream();
			
			// determining the size of the blob	
			int size = (int) tileImg.length();
			// The BLOB is copied through a fixed 1 MiB buffer, so memory use does not grow with
			// image size; a read may return fewer bytes, and only that many are written.
			int chunkSize = 1024*1024;
			byte[] buffer = new byte[chunkSize];	
			int length = -1;
			while ((length = in.read(buffer)) != -1) 
			{
				os.write(buffer, 0, length);
			}
			in.close();
			// os is flushed but left open for the caller.
			os.flush();
		}
		catch (Exception e)
		{
			logger.debug("Exception: " + e.getMessage());
			e.printStackTrace();
			throw new IOException(e);
		}
		finally 
		{
			// Runs on success as well, so the input stream closed after the copy is closed again
			// here. An IOException from that close is not caught by the SQLException handler and
			// leaves the method.
			try 
			{		
				// close the result set, statement, and the bitmap stream
				if(rs != null) 
				{
					rs.close();
					rs = null;
				}
				if(ostmt != null) 
				{
					ostmt.close();
					ostmt = null;
				}
				if(in != null)
					in.close();
			}
			catch (SQLException e) 
			{
				logger.debug("SQLException: " + e.getMessage());
				e.printStackTrace();
			}
		}
    }
}
