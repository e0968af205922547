package oracle.spatial.wfs;

/**
 * The answer of one WFS request: its type and the response object.
 */
public class WFSResult
{
  int type;
  Object result;

  public void setType(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public void setResult(Object result)
  {
    this.result = result;
  }

  public Object getResult()
  {
    return result;
  }
}
