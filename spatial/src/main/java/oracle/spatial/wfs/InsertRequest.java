package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * A Transaction's Insert: its content (a feature, or a wfs:FeatureCollection) and handle.
 */
public class InsertRequest
{
  ArrayList content = new ArrayList();
  int insertContentType;
  String handle;

  public ArrayList getContent() { return content; }
  public int getInsertContentType() { return insertContentType; }
  public String getHandle() { return handle; }
}
