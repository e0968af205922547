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
             Iterator themes=dbsm.lookupScene(scene[0]).getDisplayedThemes();
             // the request's values are encoded as the theme name is, so none breaks the href or the XML
             String formatValue = URLEncoder.encode(String.valueOf(format[0]),"UTF-8");
             String lodValue = URLEncoder.encode(String.valueOf(LOD[0]),"UTF-8");
             String datasourceValue = URLEncoder.encode(String.valueOf(datasource[0]),"UTF-8");
          while(themes.hasNext())
          {     
          	// Considering Spaces in Theme Name
            DbTheme t = (DbTheme)themes.next();
            String thmname = URLEncoder.encode(t.getName(),"UTF-8"); // encode spaces in theme name
      			for (int i=0; i < tilelist.size();i=i+1)
             	{
	        		xml.append("<StandardTile>\n");
	        		xml.append("<href>" + StreamingServletVisURL + "?BBOX=" 
	        			+ (String) tilelist.get(i) + "&amp;FORMAT=" + formatValue +"&amp;LOD="+lodValue+"&amp;THEMENAME=" + thmname + "&amp;DATASOURCE=" + datasourceValue + "</href>\n");
	        		xml.append("</StandardTile>\n");
				    }
          }
          xml.append("</StandardTiles>");
        }
         catch(Exception e)
         {
	       e.printStackTrace();
	       throw e;
         }
  return xml.toString();
  }
}
