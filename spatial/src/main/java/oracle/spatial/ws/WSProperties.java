package oracle.spatial.ws;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.cache.CacheItem;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The web services configuration, WEB-INF/conf/WSConfig.xml: one element per property under the
 * WSConfig root, the cached feature types, the log level and the handlers.
 */
public class WSProperties
{
  static String rootPath;
  static String path;
  static Document config;

  public static void setRootPath(String p_rootPath)
  {
    rootPath = p_rootPath;
  }

  public static synchronized void setPath(String p_path)
  {
    path = p_path;
    config = null;
  }

  public static String getPath()
  {
    return path;
  }

  public static Document parseConfigFile(String p_path) throws Exception
  {
    InputStream in = new FileInputStream(p_path);
    try
    {
      DOMParser parser = new DOMParser();
      parser.parse(in);
      return parser.getDocument();
    }
    finally
    {
      in.close();
    }
  }

  static synchronized Element getConfig()
  {
    try
    {
      if (config == null)
        config = parseConfigFile(path);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read " + path + ": " + e.getMessage(), e);
    }
    return config.getDocumentElement();
  }

  /** The trimmed text of the WSConfig child element of that name, or null when there is none. */
  public static String getProperty(String name)
  {
    for (Node n = getConfig().getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
        return n.getTextContent().trim();
    return null;
  }

  /** The feature types whose rows are cached, each a String[] {namespace URL, name}. */
  public static ArrayList getCachedFeatureTypes()
  {
    ArrayList list = new ArrayList();
    NodeList fts = getConfig().getElementsByTagName("CachedFeatureType");
    for (int i = 0; i < fts.getLength(); i++)
    {
      Element ft = (Element)fts.item(i);
      list.add(new String[] { ft.getAttribute("namespace"), ft.getAttribute("name") });
    }
    return list;
  }

  /**
   * The URI properties of a request: SERVICE_URI_PREFIX (configured, or this server's scheme, host,
   * port and context path), and the configured WFS_GET_URI_PATTERN, CSW_GET_URI_PATTERN and
   * SERVICE_URI_PATTERN. Both interfaces get the same ones.
   */
  public static Hashtable getProperties(HttpServletRequest request, boolean isXMLInterface)
  {
    Hashtable props = new Hashtable();
    String prefix = getProperty("SERVICE_URI_PREFIX");
    if (prefix == null || prefix.length() == 0)
      prefix = request.getScheme() + "://" + request.getServerName() + ":" +
        request.getServerPort() + request.getContextPath() + "/";
    props.put("SERVICE_URI_PREFIX", prefix);
    String[] patterns = { "WFS_GET_URI_PATTERN", "CSW_GET_URI_PATTERN", "SERVICE_URI_PATTERN" };
    for (int i = 0; i < patterns.length; i++)
      if (getProperty(patterns[i]) != null)
        props.put(patterns[i], getProperty(patterns[i]));
    return props;
  }

  /** Sets the level of the oracle.spatial loggers from LOG_LEVEL (a java.util.logging level). */
  public static void setLogProperties()
  {
    String level = getProperty("LOG_LEVEL");
    if (level == null)
      return;
    java.util.logging.Logger log = java.util.logging.Logger.getLogger("oracle.spatial");
    log.setLevel(Level.parse(level));
    Handler handler = new ConsoleHandler();
    handler.setLevel(Level.parse(level));
    log.addHandler(handler);
    log.setUseParentHandlers(false);
  }

  public static void logBindParams(Logger logger, ArrayList items)
  {
    for (int i = 0; items != null && i < items.size(); i++)
      logger.finest("Parameter " + (i + 1) + " : " + ((CacheItem)items.get(i)).strVal());
  }
}
