// Stand-in for the database driver's data source: hands out stand-in connections for JNDI.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

public class OracleDataSource implements DataSource
{
  private String url;
  private PrintWriter logWriter;
  private int loginTimeout;

  public void setURL(String url)
  {
    this.url = url;
  }

  public String getURL()
  {
    return url;
  }

  public Connection getConnection() throws SQLException
  {
    return new OracleDriver().connect(url, null);
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    // User and password are ignored here, while the driver's data source logs in with them.
    return getConnection();
  }

  public PrintWriter getLogWriter()
  {
    return logWriter;
  }

  public void setLogWriter(PrintWriter out)
  {
    logWriter = out;
  }

  public void setLoginTimeout(int seconds)
  {
    loginTimeout = seconds;
  }

  public int getLoginTimeout()
  {
    return loginTimeout;
  }

  public Logger getParentLogger()
  {
    return Logger.getLogger("oracle.jdbc");
  }

  public <T> T unwrap(Class<T> type) throws SQLException
  {
    throw new SQLException("not a wrapper");
  }

  public boolean isWrapperFor(Class<?> type)
  {
    return false;
  }
}
