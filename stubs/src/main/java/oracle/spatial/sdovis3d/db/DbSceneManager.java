// Stand-in for the 3D visualization library's scene manager: scenes and themes from the stand-in
// tables SDO3D_SCENES (scene, displayed theme) and SDO3D_THEMES.
package oracle.spatial.sdovis3d.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DbSceneManager
{
  private final Connection conn;

  public DbSceneManager(Connection conn)
  {
    this.conn = conn;
  }

  /** The named theme, or null when there is none. */
  public DbTheme lookupTheme(String name)
  {
    String sql = "select table_name, geometry_column, texture_table, texture_key_column,"
                 + " texture_bitmap_column from SDO3D_THEMES where name = ?";
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return null;
      return new DbTheme(conn, name, rs.getString(1), rs.getString(2), new DbTheme.Style(
               new DbTheme.TextureStyle(new ForeignKey(rs.getString(3), rs.getString(4)), rs.getString(5))));
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The named scene, or null when it displays no theme. */
  public Scene lookupScene(String name)
  {
    ArrayList themes = new ArrayList();
    String sql = "select theme_name from SDO3D_SCENES where scene_name = ? order by display_order";
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        themes.add(lookupTheme(rs.getString(1)));
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    return themes.isEmpty() ? null : new Scene(themes);
  }

  public static class Scene
  {
    private final ArrayList themes;

    Scene(ArrayList themes)
    {
      this.themes = themes;
    }

    public Iterator getDisplayedThemes()
    {
      return themes.iterator();
    }
  }
}
