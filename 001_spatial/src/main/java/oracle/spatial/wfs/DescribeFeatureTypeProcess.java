package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;

/**
 * Answers DescribeFeatureType and builds the XSDs of feature types.
 */
public class DescribeFeatureTypeProcess
{
  public static XMLDocument generateFeatureTypeXSD(OracleConnection conn, String nsUrl, String name,
                                                   CacheManager manager, String dir, String version)
  {
    throw new UnsupportedOperationException("Feature type and XMLType column schemas over GET (jobs J4, J5)");
  }

  public static void removeRedundantXSDElements(Document xsdDoc, ArrayList names)
  {
    throw new UnsupportedOperationException("Feature type and XMLType column schemas over GET (jobs J4, J5)");
  }
}
