/*
 * Splits a trimmed string on a whole multi-character delimiter and stores the non-empty pieces in
 * an array, which hasMoreTokens and nextToken walk through once. Empty pieces from adjacent,
 * leading or trailing delimiters are dropped, so "::a::::b::" with "::" yields a and b.
 * isFirstToken stays true only when the trimmed string begins with the delimiter, and noSeparators
 * stays true only when it contains none.
 */
package oracle.spatial.ws;

import java.util.Vector;

public class WSStringTokenizer {
  static boolean debug = false;
  public static void main(String[] args) {
  }
  
  

  String[] res = null;
  int currIndex = 0;
  boolean isFirstToken = true;
  boolean noSeparators = true;
  
  public boolean isFirstToken()
  {
    return isFirstToken;
  }
  
  public boolean noSeparators()
  {
    return noSeparators;
  }
  
  /**
   * Null input leaves res null, so countTokens gives 0 and hasMoreTokens false. With no delimiter
   * present, the single token is the untrimmed s rather than str, although nextToken trims it on
   * return.
   */
  public WSStringTokenizer(String s, String delim) {
    if (s == null || delim == null)
      return;
    if (debug)
      System.out.println("str : " + s + " delim : " + delim);
    String str = s.trim();
    String tempStr = str;
    int delimLen = delim.length();
    int index = str.indexOf(delim);
    Vector tokenVec = new Vector();
    if (debug)
      System.out.println("delim len : " + delimLen);
    if (index < 0)
    {
      res = new String[1];
      res[0] = s;
      isFirstToken = false; //the token is from the 2nd one onwards.
      return;
    }
    
    noSeparators = false;
    // Adding the first token (tok will start from delim)
    if (index > 0)
    {
      tokenVec.add(str.substring(0, index));
      isFirstToken = false;//the token is from the 2nd one onwards.
    }
    
    tempStr = str.substring(index + delimLen);
    if (debug)
      System.out.println("temp Str: " + tempStr);
    
    while (tempStr.length() > 0) {
      int sIndex = tempStr.indexOf(delim);
      if (sIndex < 0)
      {
        tokenVec.add(tempStr);
        break;
      }
      if (sIndex > 0) {
        tokenVec.add(tempStr.substring(0, sIndex));
        
      }
      tempStr = tempStr.substring(sIndex + delimLen);
      if (debug)
        System.out.println("temp Str sub: " + tempStr);
    }
    res = new String[tokenVec.size()];
    for (int i = 0; i < tokenVec.size(); i++)
    {
      res[i] = (String)tokenVec.elementAt(i);
    }
   
  }
  
  public boolean hasMoreElements()
  {
    return hasMoreTokens();
  }
  
  public boolean hasMoreTokens() {
    
    if (res == null || currIndex >= res.length)
      return false;
    
    return true;
  }
  
  public String nextElement() {
    return nextToken();
  }
  
  /**
   * Call hasMoreTokens first: past the end this indexes beyond the array, and with res null it
   * dereferences null.
   */
  public String nextToken() {
    String nxtToken = res[currIndex].trim();
    currIndex++;
    return nxtToken;
  }
  
  /**
   * Returns the total number of tokens, not the number remaining, however many nextToken calls
   * have been made.
   */
  public int countTokens() {
    if (res == null)
      return 0;
    return res.length;
  }

}
