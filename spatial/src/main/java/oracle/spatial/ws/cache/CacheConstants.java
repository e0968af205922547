/*
 * Holds shared values for the feature cache. These cover key names for metadata maps, separators
 * that join names into compound keys, OGC filter and namespace strings, SQL fragments with Oracle
 * date format masks, and integer codes for field and expression types. Every member is public
 * static but not final, so none is a compile-time constant: readers get the field's current value
 * at run time, and any class can reassign it. CacheLoader joins a namespace part and a type name
 * with NS_SEP to name the per-type data locks, so changing a separator changes those lock names.
 */
package oracle.spatial.ws.cache;

public class CacheConstants {

  /**
   * The four negative markers in this class (-32, -33, Integer.MIN_VALUE and Integer.MIN_VALUE +
   * 1) are pairwise distinct, so a code compared against one never matches another.
   */
  public static int OPAQUE_XML = -32;
  public static int NULL_VAL = -33;
  /**
   * Both separators are ";" today but are separate fields, so a change to one does not follow into
   * the other.
   */
  public static String PK_SEPARATOR = ";"; //for concatenating pk attr tags in mdc
  public static String PK_SEPARATOR_VAL = ";"; //for concatenating pk values 
  
  public static int SPATIAL_TYPE = Integer.MIN_VALUE;
  public static int XML_TYPE = Integer.MIN_VALUE + 1;
  /**
   * The fully qualified type name of a geometry column, compared as text against column type
   * names.
   */
  public static String SPATIAL_COL_TYPE = "MDSYS.SDO_GEOMETRY";
  
  // mdTable constants
  public static String FEATURETYPEID = "featureTypeId";
  /**
   * Each value below is the lookup key string itself, so editing a value changes which entries
   * existing code finds under that name.
   */
  public static String FEATUREDESC = "featureDesc";
  public static String DESCRIBEFEATURETYPE = "describeFeatureType";
  public static String LASTDESCRIBEFEATURETYPEGENTS = "lastDescribeFeatureTypeGenTS";
  public static String LASTFEATUREUPDATETS = "lastFeatureUpdateTS";
  public static String NAMESPACEPREFIX = "namespacePrefix";
  public static String NAMESPACEURL = "namespaceUrl";
  public static String GETURL = "getUrl";
  public static String POSTURL = "postUrl";
  public static String BOUNDINGBOX = "boundingBox";
  public static String DATAPOINTER = "dataPointer";
  public static String TAGNAME = "tagName";
  public static String ATTRNAME = "attrName";
  public static String ATTRSEQNO = "attrSeqNo"; // will reuse this for attr's pos attr of collection mdt
  public static String ATTRTYPE = "attrType";
  public static String COLUMNNAME = "columnName";
  public static String ISNULLABLE = "isNullable";
  public static String DATALENGTH = "dataLength";
  public static String ISMANDATORY = "isMandatory";
  public static String FEATUREID = "featureId";
  public static String ISLOCKED = "isLocked";
  public static String LOCKEXPIRY = "lockExpiry";
  public static String LOCKACQUIRETIME = "lockAcquireTime";
  public static String LOCKID = "lockId";
  public static String CAPABILITYINFO = "capabilityInfo";
  public static String LASTCAPABILITYINFOGENTS = "lastCapabilityInfoGenTS";
  
  
  //Xml type attr mdTables
  public static String XML_TYPEATTRNAME = "xml_typeattrname";
  public static String XML_TYPEATTRTYPE = "xml_typeattrtype";
  
  //db attr type tables
  public static String DB_ATTRTYPE = "db_attrtype";
  public static String DB_ATTRNAME = "db_attrname";
  
  //Column types
  public static String COLUMN_DATA_TYPE = "column_data_type";
  
  //Schema Locations
  public static String SCHEMA_LOCATION = "schema_location";
  
  //for db colnames, tag names, attr names concatenated seperators
  public static String NS_SEP = "<"; //for concatenating namespace alias and localpart
  /**
   * Splitting a joined string on one of these markers is unambiguous only while no element,
   * attribute or column name contains the marker text itself.
   */
  public static String ATTR_SEP = "_SDO_ATTR_SEP_"; //for concatenating element names and their attr names
  public static String PATH_SEP = "_SDO_PATH_SEP_"; 
  public static String FIELD_SEP ="_SDO_WFS_FIELD_SEP_";

  //namespace url keys
  public static String ATTRNAMENSURL = "attrNameNsUrl";
  public static String ATTRTYPENSURL = "attrTypeNsUrl";
  public static String TAGNAMENSURL = "tagNameNsUrl";
  public static String XML_TYPEATTRNAMENSURL = "xml_typeAttrNameNsUrl";
  public static String XML_TYPEATTRTYPENSURL = "xml_typeAttrTypeNsUrl";
  public static String XML_TYPENAMENSURL = "xml_typeNameNsUrl";
  
  public static String COLON = ":";
  public static String DOT = ".";
  public static String PRIMARY_KEY = "primary_key";
  
  
  //Filter tags
  
  public static String OGC_FEATUREID = "ogc:FeatureId";
  // Logical Operator tags
  public static String AND_TAG = "And";
  public static String NOT_TAG = "Not";
  public static String OR_TAG = "Or";
  // Comparison Operator tags
  public static String PROPERTYISBETWEEN_TAG = "PropertyIsBetween";
  public static String PROPERTYISEQUALTO_TAG = "PropertyIsEqualTo";
  public static String PROPERTYISGREATERTHAN_TAG = "PropertyIsGreaterThan";
  public static String PROPERTYISGREATERTHANOREQUAL_TAG = "PropertyIsGreaterThanOrEqualTo";
  public static String PROPERTYISLESSTHAN_TAG = "PropertyIsLessThan";
  public static String PROPERTYISLESSTHANOREQUAL_TAG = "PropertyIsLessThanOrEqualTo";
  public static String PROPERTYISLIKE_TAG = "PropertyIsLike";
  public static String PROPERTYISNOTEQUAL_TAG = "PropertyIsNotEqualTo";
  public static String PROPERTYISNULL_TAG = "PropertyIsNull";
  //Spatial Operator Tags
  public static String BBOX_TAG = "BBOX";
  public static String BEYOND_TAG = "Beyond";
  public static String CONTAINS_TAG = "Contains";
  public static String CROSSES_TAG = "Crosses";
  public static String DWITHIN_TAG = "DWithin";
  public static String DISJOINT_TAG = "Disjoint";
  public static String EQUALS_TAG = "Equals";
  public static String INTERSECTS_TAG = "Intersects";
  public static String OVERLAPS_TAG = "Overlaps";
  public static String TOUCHES_TAG = "Touches";
  public static String WITHIN_TAG = "Within";
  //wild card tags
  public static String LIKE_TAG = "Like";
  //expression tags
  public static String ADD_TAG = "Add";
  public static String SUB_TAG = "Sub";
  public static String MUL_TAG = "Mul";
  public static String FUNCTION_TAG = "Function";
  public static String LITERAL_TAG = "Literal";
  public static String DIV_TAG = "Div";
  
  //Namespaces
  public static String XMLNS = "xmlns:";
  
  /**
   * Namespace URIs are matched as exact strings; XML_URL is the namespace reserved for xmlns
   * declarations and XSI_URL the XML Schema instance namespace used with the xsi: prefix.
   */
  public static String WFS_URL = "http://www.opengis.net/wfs";
  public static String GML_URL = "http://www.opengis.net/gml";
  public static String OGC_URL = "http://www.opengis.net/ogc";
  public static String XML_URL = "http://www.w3.org/2000/xmlns/";
  public static String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
  
  /**
   * Prefixes paired with WFS_URL, GML_URL and OGC_URL above.
   */
  public static String WFS_ALIAS = "wfs";
  public static String GML_ALIAS = "gml";
  public static String OGC_ALIAS = "ogc";
  
  public static String XSI = "xsi:";
  /**
   * FEATUREID_TAG is the bare local name, while OGC_FEATUREID above carries the ogc: prefix, so
   * each has to be compared against the matching form of a node name.
   */
  public static String FEATUREID_TAG = "FeatureId";
  public static String GMLOBJECTID_TAG = "GmlObjectId";
  public static String PROPERTYNAME_TAG = "PropertyName";
  public static String FILTER_TAG = "Filter";
  

  
  // cache constants section
    public static String ISARRAYTYPE = "isArrayType";
    /**
     * Keys for describing array-valued attributes.
     */
    public static String ARRAYLENGTH = "arrayLength";
    public static String DBARRTYPE = "dbArrType";
    
    public static String ISDOCBASED = "isDocBased";
  

    /**
     * The value of NUMCOLS is "IntCols", not "NumCols"; lookups use the value, so code that reads
     * this list by literal text must use "IntCols".
     */
    public static String NUMCOLS = "IntCols";
    public static String TSTZCOLS = "TsTzCols";
    public static String DATECOLS = "DateCols";
    public static String INDEXCOLS = "IndexCols";
    public static String INDEXCOLTYPES = "IndexColTypes";
    public static String IDXCREATED = "IdxCreated"; //a vector of strings (index names)
    public static String SPATIALCOLS = "SpatialCols"; // unnormalized and passed to the query string
    public static String ORIGSPATIALCOLS = "OrigSpatialCols";// original spatial columns (not unnormalized)
    public static String SPATIALCOLSRIDLIST = "SpatialColSrIdList";
    public static String SPATIALARRCOLSRIDLIST = "SpatialArrColSrIdList";
    public static String TSCOLS = "TsCols";
    public static String TIMECOLS = "TimeCols";
    public static String DURATIONCOLS = "DurationCols";
    public static String GYMCOLS = "GymCols";
    public static String GMDCOLS = "GmdCols";
    public static String GYCOLS = "GyCols";
    public static String GMCOLS = "GmCols";
    public static String GDCOLS = "GdCols";
    public static String MANDATORYCOLS = "MandatoryCols";// not null cols (excluding spatials)
    
    public static String DATACOLALIAS = "dataCol";  
    /**
     * Built at class initialization from DATACOLALIAS, giving " t.dataCol.existsNode('". It
     * depends on declaration order: placed above DATACOLALIAS, it would read null and become "
     * t.null.existsNode('".
     */
    public static String EXISTSNODEEXPRBEG =   " t." + CacheConstants.DATACOLALIAS + ".existsNode('";
    /**
     * Callers place an XPath between EXISTSNODEEXPRBEG and one of these endings. #NSURI# is
     * literal text that has to be replaced with namespace text before the SQL runs. "= 1" tests
     * that a node exists, "<> 1" tests the negation, and EXTRACTNODE closes the call without any
     * comparison.
     */
    public static String EXISTSNODEEXPREND =  "', #NSURI# ) = 1 ";
    public static String EXTRACTNODE = "', #NSURI# ) ";
    public static String EXISTSNODEEXPRENDNE =  "', #NSURI# ) <> 1 ";
    
    public static String XMLTYPEXSD = "xmlTypeXsd";
    public static String XMLTYPEWRAPPERXSD = "xmlTypeWrapperXsd";
    public static String OBJPATHINFO = "objPathInfo";
    public static String LASTXMLTYPEUPDATETS = "lastXmlTypeUpdateTS";
    public static String LASTXMLTYPEWRAPPERGENGENTS = "lastXmlTypeWrapperGenTS";
    /**
     * A key name like its neighbours, not a separator itself.
     */
    public static String SPATIALPATHARRSEP = "spatialPathArrSep";
    
    public static String SRSNS = "SRSNS";
    public static String SRSNSALIAS = "SRSNSALIAS";
    
    public static String FTXSDREF = "FTXSDREF";
    public static String DOCIDPATHS = "docIdPaths";
    public static String PRIMESPATIALCOL = "primeSpatialCol";
    public static String TSPATHS =  "tsPaths";
    
    public static String FEATURE_MEMBER = "featureMember";
    
    /**
     * SPATIALCOLSEP is NS_SEP followed by SPATIALPATHELEMSEP. Splitting on ">" alone also cuts
     * inside every "<>" and leaves a trailing "<" on the left piece, so split on "<>" before ">".
     */
    public static String SPATIALCOLSEP = "<>";
    public static String SPATIALPATHELEMSEP = ">";
    
    //field types
    public static int TIMESTAMP = 1; //stored as string in MDT
    /**
     * These field type codes 1 to 8 overlap numerically with the ET_ codes below (TIMESTAMP and
     * ET_STRING are both 1), so a value from one set cannot be read as the other.
     */
    public static int TIME = 2; //stored as string in MDT
    public static int GDAY = 3;
    public static int GMONTH = 4;
    public static int GYEAR = 5;
    public static int GYEARMONTH = 6;
    public static int GMONTHDAY = 7;
    public static int DURATION = 8; // stored as string in MDT
    
    //Multi table constants
    public static String MTABLEVIEW = "MTABLEVIEW";
    /**
     * The value is "MTABLEVIEWVAL", without the trailing S that the field name has.
     */
    public static String MTABLEVIEWVALS = "MTABLEVIEWVAL";
    
    public static String MTABLEVIEWPKEYVAL = "MTABLEVIEWPKEYVAL";//(tagName,id) = MTABLEPKEYVAL, MTABLEVIEWVAL, main row id
    
    //for comp filters - for getting data types of the elements from the path
    public static String MTABLEPKEYVAL = "MTABLEPKEYVAL"; //(tagName) = spatialFlag
    
    //comp filter expression types
    public static int ET_UNKNOWN = 0;
    /**
     * Codes run from 0 to 14 without gaps. ET_UNKNOWN is 0, the default value of an int field, so
     * an expression type that was never set reads as unknown.
     */
    public static int ET_STRING = 1;
    public static int ET_NUMBER = 2;
    public static int ET_DATE = 3;
    public static int ET_TS = 4; 
    public static int ET_TS_TZ = 5;
    public static int ET_TIME = 6;
    public static int ET_GDAY = 7;
    public static int ET_GMONTH = 8;
    public static int ET_GYEAR = 9;
    public static int ET_GYEARMONTH = 10;
    public static int ET_GMONTHDAY = 11;
    public static int ET_ALLLITERAL = 12;
    public static int ET_LBLITERAL = 13;
    public static int ET_UBLITERAL = 14;
    
    //formats
    public static String ET_TIME_FORMAT = "'HH24:MI:SSTZH:TZM'";
    /**
     * Each mask includes its own single quotes so it can be spliced straight into SQL as the
     * format argument of an Oracle conversion function. TZH:TZM is the time zone offset in hours
     * and minutes.
     */
    public static String ET_GDAY_FORMAT = "'---DDTZH:TZM'";
    public static String ET_GMONTH_FORMAT = "'--MMTZH:TZM'";
    public static String ET_GYEAR_FORMAT = "'YYYYTZH:TZM'";
    public static String ET_GYEARMONTH_FORMAT = "'YYYY-MMTZH:TZM'";
    public static String ET_GMONTHDAY_FORMAT = "'--MM-DDTZH:TZM'";    
    
    /**
     * The escaped \"T\" puts a double-quoted T into the Oracle mask, which matches a literal T
     * between date and time; FF is fractional seconds.
     */
    public static String ET_TS_TZ_FORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS.FFTZH:TZM'";
    public static String ET_TS_FORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
    public static String ET_DATE_FORMAT = "'YYYY-MM-DD'";
    
    
    public static String FEATURECOLLECTION = "FEATURECOLLECTION"; //used for geometries
    /**
     * A context key name, not a flag value.
     */
    public static String ISGML3 = "ISGML3";
    
    /**
     * These spellings match the OGC sort element names SortBy, SortProperty and SortOrder.
     */
    public static String ORDER_TAG = "SortBy";
    public static String ORDERPROP_TAG = "SortProperty";
    public static String SORTORDER_TAG = "SortOrder";
    
    /**
     * FTPKFORMATEDCOLS is spelled with one T while MTABLEVIEWPKEYFORMATTEDVAL has two, so literal
     * lookups must copy each spelling exactly.
     */
    public static String FTPKFORMATEDCOLS = "FTPKFORMATEDCOLS";
    public static String MTABLEVIEWPKEYFORMATTEDVAL = "MTABLEVIEWPKEYFORMATTEDVAL";
    
    public static String FID_STR= "$$$SDO_WFS_FID$$$";
    
    public static String ALL_COL_NAMES = "ALL_COL_NAMES";
    public static String VIEW_TABLE_FORMATTED_KEYS = "VIEW_TABLE_FORMATTED_KEYS";
    
    //context attributes
    public static String GENERICSPATIALCOLLPATH = "GENERICSPATIALCOLLPATH";
    /**
     * Keys for context attributes, compared as exact strings.
     */
    public static String NORMALSPATIALCOLLPATH = "NORMALSPATIALCOLLPATH";
    
    //features per collection maxqueries
    public static int MAX_ROWS = 1000;
    
    public static int ObjNameMaxLen = 30;
    public static String SPATIALSRSINFO = "SpatialSrsInfo";
    public static String SPATIALARRSRSINFO = "SpatialArrSrsInfo";
    
    public static int TypeNameMaxLen = 80;

    /**
     * The value "WFS_Version" is a key name, not a version number.
     */
    public static String WFS_VERSION = "WFS_Version";
    
}
