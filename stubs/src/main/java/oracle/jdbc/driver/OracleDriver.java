// Stand-in for the database driver: jdbc:oracle: URLs open an in-process H2 database (Oracle mode)
// of the name the URL ends with; its MDSYS schema and sample rows are loaded on first open, and
// H2's TCP server serves it to other local clients on the port the URL names.
package oracle.jdbc.driver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

import oracle.jdbc.OracleConnection;

public class OracleDriver implements Driver
{
  /** Scripts run on the first open of a database, in this order. */
  static final String[] SCRIPTS = {
    "/sql/mdsys_packages.sql",  // stubs: the MDSYS packages as Java functions
    "/sql/wfs_schema.sql",      // spatial: the project's MDSYS tables
    "/sql/sample_data.sql",     // stubs: the rows the stand-in database starts with
    "/sql/test_data.sql"        // tests only, when present on the class path
  };

  private static final Set opened = new HashSet();
  private static final Set servedPorts = new HashSet();

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String[] parts = url.substring(url.lastIndexOf('@') + 1).split("[:/]");
    String name = parts[parts.length - 1];
    Connection conn = org.h2.Driver.load().connect("jdbc:h2:mem:" + name
        + ";MODE=Oracle;DB_CLOSE_DELAY=-1", new Properties());
    synchronized (opened) {
      if (opened.add(name))
        for (int i = 0; i < SCRIPTS.length; i++)
          runScript(conn, SCRIPTS[i]);
      String port = parts.length > 1 ? parts[parts.length - 2] : "";
      if (port.matches("\\d+") && servedPorts.add(port))
        serve(port);
    }
    return (OracleConnection)JdbcProxy.wrap(conn, OracleConnection.class);
  }

  /** Serves this JVM's databases on the port (jdbc:h2:tcp://localhost:PORT/mem:NAME); a taken port is only logged. */
  private void serve(String port)
  {
    try {
      Server.createTcpServer("-tcpPort", port, "-tcpDaemon").start();
    } catch (SQLException e) {
      getParentLogger().warning("database not served on port " + port + ": " + e.getMessage());
    }
  }

  private static void runScript(Connection conn, String resource) throws SQLException
  {
    InputStream in = OracleDriver.class.getResourceAsStream(resource);
    if (in == null)
      return;
    RunScript.execute(conn, new InputStreamReader(in, StandardCharsets.UTF_8));
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger()
  {
    return Logger.getLogger("oracle.jdbc");
  }
}
