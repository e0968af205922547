// Stand-in for the spatial library's logger, on java.util.logging.
package oracle.spatial.util;

import java.util.logging.Level;

public class Logger
{
  private final java.util.logging.Logger log;

  private Logger(String name)
  {
    log = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getLogger(String name)
  {
    return new Logger(name);
  }

  public void finest(String msg)
  {
    log.finest(msg);
  }

  public void debug(String msg)
  {
    log.fine(msg);
  }

  public void info(String msg)
  {
    log.info(msg);
  }

  public void warn(String msg)
  {
    log.warning(msg);
  }

  public void error(String msg)
  {
    log.severe(msg);
  }

  public void error(Throwable t)
  {
    log.log(Level.SEVERE, String.valueOf(t), t);
  }

  public void fatal(Throwable t)
  {
    log.log(Level.SEVERE, String.valueOf(t), t);
  }
}
