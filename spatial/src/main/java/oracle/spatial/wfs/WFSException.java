package oracle.spatial.wfs;

/**
 * A WFS error with its WFS-xxxx code; answered as the WFS exception report.
 */
public class WFSException extends Exception
{
  String code;
  String locator;

  public WFSException(String code, String locator, String message, Throwable cause)
  {
    super(message, cause);
    this.code = code;
    this.locator = locator;
  }

  public String getCode()
  {
    return code;
  }
}
