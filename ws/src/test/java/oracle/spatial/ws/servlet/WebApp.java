/*
 * Starts the web app once per JVM in an embedded Jetty server and gives the tests small helpers
 * for a GET, a POST or just the status code. Every helper resolves its path against base(), so
 * whichever test runs first starts the server.
 */
package oracle.spatial.ws.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app of src/main/webapp in one Jetty server on 127.0.0.1 for all the tests of this JVM,
 * with its JNDI data sources from jetty-env.xml, and plain HTTP calls to it.
 */
public class WebApp
{
  /**
   * Null until the server has started, then the root URL with the real port.
   */
  static String base;

  /**
   * Synchronized so that tests calling at the same time start only one server.
   */
  public static synchronized String base() throws Exception
  {
    if (base == null)
    {
      Server server = new Server();
      // No port is set, so the connector binds to a free port, which is read back after start.
      ServerConnector connector = new ServerConnector(server);
      connector.setHost("127.0.0.1");
      server.addConnector(connector);
      // Adds Jetty's JNDI configurations after the fragment step so that jetty-env.xml is read.
      Configuration.ClassList.setServerDefault(server).addAfter(
        "org.eclipse.jetty.webapp.FragmentConfiguration",
        "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
      // The path is relative to the JVM's working directory.
      WebAppContext app = new WebAppContext("src/main/webapp", "/");
      // Classes load from the test class path first, so the web app and the tests share one copy
      // of static state, such as the cache that SchemaGetTest reads.
      app.setParentLoaderPriority(true);
      server.setHandler(app);
      server.start();
      base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
    }
    return base;
  }

  public static String get(String path) throws Exception
  {
    return new String(getBytes(path), StandardCharsets.UTF_8);
  }

  public static byte[] getBytes(String path) throws Exception
  {
    return read((HttpURLConnection)new URL(base() + path).openConnection()).toByteArray();
  }

  public static int status(String path) throws Exception
  {
    // Reads only the status code and leaves the body unread.
    return ((HttpURLConnection)new URL(base() + path).openConnection()).getResponseCode();
  }

  public static String post(String path, String body) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection)new URL(base() + path).openConnection();
    // Requesting output makes HttpURLConnection send a POST.
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml");
    OutputStream out = c.getOutputStream();
    out.write(body.getBytes(StandardCharsets.UTF_8));
    // Closing the stream finishes the request body before the response is read.
    out.close();
    return read(c).toString("UTF-8");
  }

  static ByteArrayOutputStream read(HttpURLConnection c) throws Exception
  {
    // For 4xx and 5xx codes getInputStream throws, so the error stream is read instead, and error
    // bodies such as exception reports still come back.
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    in.transferTo(bytes);
    return bytes;
  }
}
