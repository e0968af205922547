// Stand-in for the spatial library's geometry data exception.
package oracle.spatial.geometry;

public class DataException extends Exception
{
  public DataException(String message)
  {
    super(message);
  }
}
