/*
 * Holds per-feature-type lookup tables used while building SQL over a type whose collection
 * elements come from numbered tables, and turns the collection index list into a FROM-clause
 * fragment. The setters store the passed Hashtable itself and the getters return the live one. A
 * caller that edits a returned map therefore changes what every later caller and the two generate
 * methods see. Only collIndexList, typeId and userName feed the generated SQL; the other maps are
 * only carried here for other code.
 */
package oracle.spatial.ws;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WSSpatialCollectionInfo {
 
  int typeId; //feature type Id
  String typeName; //feature Type Name
  String userName;
  
  //key - numeric collection index string, used to build the t_<typeId>_cl<key> table aliases
  Hashtable<String, String> collIndexList = new Hashtable<String, String>(); 
  
  Hashtable<String, String[]> expandedPathToUFCI = new Hashtable<String, String[]> ();
  
  //Stores tagnames as key and column name as value, used for exact match
  Hashtable<String, String> exactMatchPathMap = new Hashtable<String,String>();
  
  //Stores tagnames as key and column names as values, used for like match
  Hashtable<String, ArrayList<String>> likeMatchPathMap = new Hashtable<String, ArrayList<String>>();
  
  /**
   * Both of these maps start empty and are only stored and handed out here; nothing in this class
   * reads them.
   */
  Hashtable<String,String> collIndexFkeyGenerated = new Hashtable<String,String>();
 
  Hashtable<String,String> expandedPathSpatialMatchGenerated =  new Hashtable<String,String>();
  
  public WSSpatialCollectionInfo() {
    
  }
  
  public void setTypeId(int tid)
  {
    typeId = tid;
  }
  
  public int getTypeId()
  {
    return typeId;
  }
  
  public void setTypeName(String ftName)
  {
    typeName = ftName;
  }
  
  public void setUserName(String userName)
  {
    this.userName = userName;
  }
  
  public String getTypeName()
  {
    return typeName;
  }
  
  public String getUserName()
  {
    return userName;
  }
  
  public void setCollIndexList(Hashtable<String,String> colIdxList)
  {
    collIndexList = colIdxList;
  }
  
  public Hashtable<String,String> getCollIndexList()
  {
    return collIndexList;
  }
  
  public void setExpandedPathToUFCI(Hashtable<String,String[]> pathMap)
  {
    expandedPathToUFCI = pathMap;
  }
  
  public Hashtable<String,String[]> getExpandedPathToUFCI()
  {
    return expandedPathToUFCI;
  }
  
  public void setExactMatchPathMap(Hashtable<String,String> pathMap)
  {
    exactMatchPathMap = pathMap;
  }
  
  public Hashtable<String,String> getExactMatchPathMap()
  {
    return exactMatchPathMap;
  }
  
  public void setLikeMatchPathMap(Hashtable<String,ArrayList<String>> likeTagAttrMap)
  {
    likeMatchPathMap = likeTagAttrMap;
  }
  
  public Hashtable<String,ArrayList<String>> getLikeMatchPathMap()
  {
    return likeMatchPathMap;
  }
  
  public void setCollIndexFkeyGenerated(Hashtable<String,String> fkeyGenerated)
  {
    collIndexFkeyGenerated = fkeyGenerated;
  }
  
  public Hashtable<String,String> getCollIndexFkeyGenerated()
  {
    return collIndexFkeyGenerated;
  }
  
  public void setExpandedPathSpatialMatchGenerated(Hashtable<String,String>  spatialMatchGenerated)
  {
    expandedPathSpatialMatchGenerated = spatialMatchGenerated;
  }
  
  public Hashtable<String, String> getExpandedPathSpatialMatchGenerated()
  {
    return expandedPathSpatialMatchGenerated;
  }
  
  /**
   * For each key k in collIndexList, adds the table userName.wfs_ft_<typeId>_cl<k+1>$ with alias
   * t_<typeId>_cl<k>, separated by commas. With userName "U", typeId 5 and keys "0" and "2", the
   * result holds "U.wfs_ft_5_cl1$ t_5_cl0" and "U.wfs_ft_5_cl3$ t_5_cl2" in Hashtable enumeration
   * order, which is not fixed. An empty map yields "", a key that is not an integer throws
   * NumberFormatException, and map values are ignored.
   */
  public String generateFromClauseSegment() {
    String res = "";
    Enumeration keys = collIndexList.keys();
    while (keys.hasMoreElements())
    {
      String currTok = (String)keys.nextElement();
      // The table suffix is one above the key while the alias keeps the key itself, so table and
      // alias numbers always differ by one.
      int ljunCol = (new Integer(currTok)).intValue() + 1;
      // An empty result marks the first element, which gets no leading comma; a null userName is
      // concatenated as the text "null".
      if (!res.equals(""))
      {
        res = res + "," + userName + ".wfs_ft_" + typeId +"_cl" + ljunCol + "$ t_" + typeId +"_cl" + currTok;
      }
      else
      {
        res = userName + ".wfs_ft_" + typeId +"_cl" + ljunCol  + "$ t_" + typeId +"_cl" + currTok;
      }
    }
    return res;
  }
  
  /**
   * Uses the same naming rule as generateFromClauseSegment, only with the csw_rt_ table prefix, so
   * a change to that rule has to be made in both methods.
   */
  public String generateCSWFromClauseSegment() {
    String res = "";
    Enumeration keys = collIndexList.keys();
    while (keys.hasMoreElements())
    {
      String currTok = (String)keys.nextElement();
      int ljunCol = (new Integer(currTok)).intValue() + 1;
      if (!res.equals(""))
      {
        res = res + "," + userName + ".csw_rt_" + typeId +"_cl" + ljunCol + "$ t_" + typeId +"_cl" + currTok;
      }
      else
      {
        res = userName + ".csw_rt_" + typeId +"_cl" + ljunCol  + "$ t_" + typeId +"_cl" + currTok;
      }
    }
    return res;
  }
  
  
}
