package oracle.spatial.ws.stream3d;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.ForeignKey;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;
import oracle.spatial.util.Util;
import oracle.sql.BLOB;

/*
 * @Return HTTP response using OutputStream
*/

public class DoGetBase2 
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.DoGetBase2");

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
			ostmt = (OraclePreparedStatement) conn.prepareStatement(getStatement);
			ostmt.setString(1, ids[0]);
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
			int chunkSize = 1024*1024;
			byte[] buffer = new byte[chunkSize];	
			int length = -1;
			while ((length = in.read(buffer)) != -1) 
			{
				os.write(buffer, 0, length);
			}
			in.close();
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
