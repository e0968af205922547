package oracle.spatial.ws.cache;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ISO 8601 text of dates, as the XML of the answers writes them.
 */
public class DateUtil
{
  public static String getIsoDate(Date date)
  {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
  }
}
