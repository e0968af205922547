// Stand-in for the 3D visualization library's theme, read from the stand-in table SDO3D_THEMES.
package oracle.spatial.sdovis3d.db;

import java.sql.Connection;

public class DbTheme
{
  final Connection conn;
  final String name;
  final String table;
  final String geometryColumn;
  private final Style style;

  DbTheme(Connection conn, String name, String table, String geometryColumn, Style style)
  {
    this.conn = conn;
    this.name = name;
    this.table = table;
    this.geometryColumn = geometryColumn;
    this.style = style;
  }

  public String getName()
  {
    return name;
  }

  public Style getStyle()
  {
    return style;
  }

  public static class Style
  {
    private final TextureStyle textureStyle;

    Style(TextureStyle textureStyle)
    {
      this.textureStyle = textureStyle;
    }

    public TextureStyle getTextureStyle()
    {
      return textureStyle;
    }
  }

  public static class TextureStyle
  {
    private final ForeignKey bitmapFK;
    private final String bitmapColumn;

    TextureStyle(ForeignKey bitmapFK, String bitmapColumn)
    {
      this.bitmapFK = bitmapFK;
      this.bitmapColumn = bitmapColumn;
    }

    public ForeignKey getTextureBitmapFK()
    {
      return bitmapFK;
    }

    public String getTextureBitmapColumnName()
    {
      return bitmapColumn;
    }
  }
}
