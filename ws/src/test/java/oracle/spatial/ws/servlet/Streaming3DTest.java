/*
 * Drives the 3D streaming servlet in three ways. A posted map_request with a 3D box answers one
 * tile URL per tile. A GET for one tile answers its geometries as a stream of serialized Java
 * objects. A texture id answers the image bytes. An unknown theme or texture answers HTTP 500.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;

import org.junit.Test;

/** The 3D streaming flow. */
public class Streaming3DTest
{
  /**
   * Theme and JNDI data source as query parameters, the theme name already form-encoded.
   */
  static final String THEME = "THEMENAME=City+Buildings&DATASOURCE=jdbc/WfsAdminDS";

  @Test
  public void mapRequestAnswersOneHrefPerTileOfTheBox() throws Exception
  {
    String tiles = mapRequest("SDO");
    // Splitting on "<href>" gives one more piece than there are hrefs, so six pieces minus one
    // would be five tiles; here the count must be six.
    assertEquals(tiles, 6, tiles.split("<href>").length - 1);
    // The data source's '/' is percent-encoded as %2F in the tile URL, and the '&' separators are
    // escaped as &amp; in the XML answer.
    assertTrue(tiles, tiles.contains("?BBOX=2,1&amp;FORMAT=SDO&amp;LOD=1&amp;THEMENAME=City+Buildings&amp;DATASOURCE=jdbc%2FWfsAdminDS</href>"));
    String amp = mapRequest("SDO&amp;X3D");
    // The XML text "SDO&amp;X3D" reaches the servlet as SDO&X3D. Its '&' is percent-encoded as %26
    // so that it stays part of FORMAT in the tile URL.
    assertTrue(amp, amp.contains("&amp;FORMAT=SDO%26X3D&amp;LOD=1&amp;"));
    String none = WebApp.post("StreamingServletVis3D", "<map_request><lod>1</lod><scene_name>City</scene_name>"
      + "<datasource>jdbc/WfsAdminDS</datasource></map_request>");
    // Without a bbox_geometry the answer body is empty.
    assertEquals("", none);
  }

  @Test
  public void tileStreamsTheObjectsWhoseMbrMeetsIt() throws Exception
  {
    ArrayList objects = objects(WebApp.getBytes("StreamingServletVis3D?BBOX=1,1&FORMAT=SDO&LOD=1&" + THEME));
    assertEquals(1, objects.size());
    // getMBR lists the minimum coordinates first, so index 0 is the smallest x of the single
    // geometry in that tile.
    assertEquals(12.0, ((JGeometry)objects.get(0)).getMBR()[0], 0.0);
    objects = objects(WebApp.getBytes("StreamingServletVis3D?BBOX=1,0&FORMAT=SDO&LOD=1&" + THEME));
    assertEquals(1, objects.size());
    assertEquals(13.0, ((JGeometry)objects.get(0)).getMBR()[0], 0.0);
    // A theme name that does not exist makes the servlet answer 500.
    assertEquals(500, WebApp.status("StreamingServletVis3D?BBOX=1,1&FORMAT=SDO&LOD=1&THEMENAME=Nope&DATASOURCE=jdbc/WfsAdminDS"));
  }

  @Test
  public void textureAnswersTheBitmapBytes() throws Exception
  {
    byte[] png = WebApp.getBytes("StreamingServletVis3D?TEXTUREID=brick&" + THEME);
    // A PNG file starts with these four bytes.
    assertArrayEquals(new byte[] { (byte)0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(png, 4));
    assertEquals(500, WebApp.status("StreamingServletVis3D?TEXTUREID=none&" + THEME));
  }

  static String mapRequest(String format) throws Exception
  {
    // The box runs from 0 0 0 to 20 10 10 in SRID 7407 with three dimensions.
    return WebApp.post("StreamingServletVis3D", "<map_request><bbox_geometry>"
      + "<gml:Envelope xmlns:gml=\"http://www.opengis.net/gml\" srsName=\"SDO:7407\" srsDimension=\"3\">"
      + "<gml:lowerCorner>0 0 0</gml:lowerCorner><gml:upperCorner>20 10 10</gml:upperCorner></gml:Envelope>"
      + "</bbox_geometry><lod>1</lod><format>" + format + "</format><scene_name>City</scene_name>"
      + "<datasource>jdbc/WfsAdminDS</datasource></map_request>");
  }

  static ArrayList objects(byte[] bytes) throws Exception
  {
    ArrayList list = new ArrayList();
    // The constructor reads the stream header, so the body must hold at least that header. The
    // loop then reads objects until EOFException marks the end of the stream.
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
    try
    {
      while (true)
        list.add(in.readObject());
    }
    catch (EOFException end)
    {
      return list;
    }
  }
}
