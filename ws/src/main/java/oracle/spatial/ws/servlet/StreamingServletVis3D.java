/*
 * Serves each 3D streaming request on its own connection. It looks up the data source the request
 * names in JNDI, wraps the connection in a DbSceneManager, passes it with the request's values to
 * DoPostBase or DoGetBase, and closes it in a finally block. Values go to and from those helpers
 * in one-element String arrays. The four init-parameter fields are set once in init and only read
 * afterwards; each request otherwise keeps its state in locals.
 */
package oracle.spatial.ws.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbSceneManager;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.stream3d.DoGetBase;
import oracle.spatial.ws.stream3d.DoPostBase;
import oracle.spatial.ws.stream3d.MapRequestProcessor;

/**
 * The 3D streaming flow: POST a map request for the StandardTiles of a scene; GET a tile
 * (BBOX, FORMAT, LOD, THEMENAME, DATASOURCE) for the theme's objects in it; GET THEMENAME,
 * TEXTUREID and DATASOURCE for a texture bitmap. The scene data comes from the JNDI data source
 * that the request names; tile sizes, tile depth and this servlet's URL from the init parameters.
 */
public class StreamingServletVis3D extends HttpServlet
{
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.servlet.StreamingServletVis3D");

  String xTileSize;
  String yTileSize;
  double tileDepth;
  String servletURL;

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    xTileSize = config.getInitParameter("XTileSize");
    yTileSize = config.getInitParameter("YTileSize");
    // A missing or non-numeric TileDepth makes parseDouble throw, so init fails and the servlet
    // does not start.
    tileDepth = Double.parseDouble(config.getInitParameter("TileDepth"));
    servletURL = config.getInitParameter("StreamingServletURL");
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    InputStream in = request.getInputStream();
    // The whole body is read at once and decoded as UTF-8, whatever charset the request declares.
    String xml = new String(in.readAllBytes(), "UTF-8");
    ArrayList bbox = new ArrayList();
    // The request values sit in one-element arrays so the called helpers can set slot 0; result[0]
    // is read after DoPostBase returns.
    String[] lod = new String[1], format = new String[1], scene = new String[1];
    String[] args = new String[1], datasource = new String[1], result = new String[1];
    MapRequestProcessor.map_request_processor(xml, bbox, lod, format, scene, args, datasource);
    // The data source named inside the request body picks the database. If the lookup fails,
    // connect throws before the try, so there is nothing to close.
    Connection conn = connect(datasource[0]);
    try
    {
      // Only the first collected bounding box is used; an empty list passes null.
      DoPostBase.doPostBase(new DbSceneManager(conn), bbox.isEmpty() ? null : (JGeometry)bbox.get(0),
                            lod, format, scene, args, datasource, xTileSize, yTileSize, servletURL,
                            tileDepth, result);
    }
    catch (Exception e)
    {
      // Any failure, checked or not, reaches the container as a ServletException before anything
      // is written to the response.
      throw new ServletException(e);
    }
    finally
    {
      close(conn);
    }
    // The content type is set only after a successful call; a null result leaves the body empty.
    response.setContentType("text/xml");
    if (result[0] != null)
      response.getOutputStream().write(result[0].getBytes("UTF-8"));
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    Connection conn = connect(request.getParameter("DATASOURCE"));
    try
    {
      String[] theme = { request.getParameter("THEMENAME") };
      DbSceneManager dbsm = new DbSceneManager(conn);
      response.setContentType("application/octet-stream");
      // A BBOX parameter selects a tile; without one the request is taken as a TEXTUREID texture
      // request. Both helpers write straight to the response stream, which is why the content type
      // is set first.
      if (request.getParameter("BBOX") != null)
        DoGetBase.doGetBase(dbsm, new String[1], new String[] { request.getParameter("BBOX") },
                            new String[] { request.getParameter("FORMAT") },
                            new String[] { request.getParameter("LOD") }, theme, xTileSize,
                            yTileSize, servletURL, tileDepth, response.getOutputStream());
      else
        DoGetBase.doGetBase((OracleConnection)conn, dbsm, theme,
                            new String[] { request.getParameter("TEXTUREID") },
                            response.getOutputStream());
    }
    finally
    {
      close(conn);
    }
  }

  /**
   * Each call uses a fresh InitialContext and returns a new connection. Every failure, including
   * an unknown name or an entry that is not a DataSource, is logged and rethrown as a
   * ServletException.
   */
  Connection connect(String dataSourceName) throws ServletException
  {
    try
    {
      return ((DataSource)new InitialContext().lookup(dataSourceName)).getConnection();
    }
    catch (Exception e)
    {
      logger.error("No data source " + dataSourceName + ": " + e.getMessage());
      throw new ServletException(e);
    }
  }

  /**
   * A failing close is logged and swallowed, so it cannot replace an exception already leaving the
   * caller's finally block.
   */
  static void close(Connection conn)
  {
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
      logger.error(e);
    }
  }
}
