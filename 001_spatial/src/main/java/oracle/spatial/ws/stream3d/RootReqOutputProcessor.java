package oracle.spatial.ws.stream3d;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.spatial.geometry.DataException;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.sdovis3d.db.DbTheme;

public class RootReqOutputProcessor
{
  public static String to_XML(
		ArrayList tilelist,
    String[] format,
    String[] LOD,
    String StreamingServletVisURL,
    String[] scene,
    String[] datasource,
    DbSceneManager dbsm)
		throws SQLException, IOException, DataException, Exception
  {
       StringBuffer xml = new StringBuffer();

      	// To declare a string using double quotes, we must escape them with a
        // backslash or "\" escape.
        
        xml.append("<?xml version=\"1.0\"?>\n<?xml-stylesheet \ntype='text/css' href='/xml/styles/standardtiles.css'?>\n<StandardTiles>\n");
        try
        {
             Iterator thm1=null;
             thm1=dbsm.lookupScene(scene[0]).getDisplayedThemes();
          while(thm1.hasNext())
          {     
          	// Considering Spaces in Theme Name
            DbTheme t = (DbTheme)thm1.next();
            String thmname = URLEncoder.encode(t.getName(),"UTF-8"); // encode spaces in theme name
      			for (int i=0; i < tilelist.size();i=i+1)
             	{
	        		xml.append("<StandardTile>\n");
	        		xml.append("<href>" + StreamingServletVisURL + "?BBOX=" 
	        			+ (String) tilelist.get(i) + "&amp;FORMAT=" + format[0] +"&amp;LOD="+LOD[0]+"&amp;THEMENAME=" + thmname + "&amp;DATASOURCE=" + datasource[0] + "</href>\n");
	        		xml.append("</StandardTile>\n");
				    }
          }
          xml.append("</StandardTiles>");
        }
         catch(Exception e)
         {
	       e.printStackTrace();
         }
  return xml.toString();
  }
}
