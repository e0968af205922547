// Stand-in for the 3D visualization library's foreign key of a theme: target table and column.
package oracle.spatial.sdovis3d.db;

public class ForeignKey
{
  private final String targetTable;
  private final String targetColumn;

  ForeignKey(String targetTable, String targetColumn)
  {
    this.targetTable = targetTable;
    this.targetColumn = targetColumn;
  }

  public String getTargetTable()
  {
    return targetTable;
  }

  public String getTargetColumn()
  {
    return targetColumn;
  }
}
