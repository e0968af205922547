package oracle.spatial.wfs;

/**
 * Settings and names shared by the WFS code. The directories and the query timeout are filled in
 * from WSConfig.xml by WFSServlet.setConstants.
 */
public class WFSConstants
{
  public static String XSD_DIR = "";
  public static String GML3_DIR = "";
  public static String WFS_EX_XSD_DIR = "";
  public static int QUERYTIMEOUT = 10;

  // stands for an absent namespace in stored metadata and bind values
  public static String NULL = "NULL";
  public static String SCHEMALOCATION = "schemaLocation";
  public static String FEATURE_MEMBER = "featureMember";

  // request types (WFSRequest.getType)
  public static final int GET_FEATURE = 1;
  public static final int DESCRIBE_FEATURE_TYPE = 2;
  public static final int GET_CAPABILITIES = 3;
  public static final int LOCK_FEATURE = 4;
  public static final int GET_FEATURE_WITH_LOCK = 5;
  public static final int TRANSACTION = 6;

  // insert content types (InsertRequest.getInsertContentType)
  public static final int GML_FEATURE = 1;
  public static final int WFS_FEATURECOLLECTION = 2;
}
