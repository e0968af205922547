package oracle.spatial.wfs;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Registration helpers of the WFS metadata.
 */
public class WFSAdmin
{
  public static XMLDocument registerXMLTypeColumn(XMLSchema schema, String rootElemName,
                                                  String targetNS, String wrapperColName,
                                                  String xmlTypeId, String dir)
  {
    throw new UnsupportedOperationException("Feature type and XMLType column schemas over GET (jobs J4, J5)");
  }
}
