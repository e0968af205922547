/*
 * Holds one value with a JDBC type code and turns the value into text according to that code.
 * strVal picks a branch from the code set through setType, then checks the runtime class of the
 * value from setContent or casts it. Both setters should be called before strVal gives a useful
 * result. The is- methods classify the same code for callers.
 */
package oracle.spatial.ws.cache;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class CacheItem {
  int     type;
  Object  content;
  /**
   * Returns null for null content, for a type code with no branch, for a content class the branch
   * does not recognise, or when a driver conversion throws SQLException; content that does not fit
   * a cast raises ClassCastException instead.
   */
  public String strVal() {
    try {
      if ( type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR) {
        if (content==null) return null;
        // The class name must match exactly, so only these concrete classes are accepted.
        if ( content.getClass().getName().equals("java.lang.String") ) {
          return (String) content;
        }
        // need to handle oracle.sql.CHAR
        else {
          if ( content.getClass().getName().equals("oracle.sql.CHAR") ) {
            return ((oracle.sql.CHAR) content).getString();
          }
          else return null;
        }
      }
      else if ( type == Types.NUMERIC || type == Types.INTEGER) {
        if (content==null) return null;
        if ( content.getClass().getName().equals("java.lang.Integer") ) {
          return "" + ((Integer) content).intValue();
        }
        // need to handle oracle.sql.NUMBER
        else {
          String sRes="";
          if ( content.getClass().getName().equals("oracle.sql.NUMBER") ) {
            sRes=((oracle.sql.NUMBER) content).stringValue();
            // Drops a trailing ".0" only when the text from the first ".0" onward is exactly ".0":
            // "12.0" becomes "12", while "10.05" stays as it is because ".05" differs.
            if (sRes.indexOf(".0")>-1) {
              if (sRes.substring(sRes.indexOf(".0")).equals(".0")) return sRes.substring(0,sRes.length()-2);
              else return ((oracle.sql.NUMBER) content).stringValue();
            } else {
              return ((oracle.sql.NUMBER) content).stringValue();
            }
          } 
          else if ( content.getClass().getName().equals("java.lang.Double") ) {
            if (content==null) return null;
            sRes=""+((Double) content).doubleValue();
            // Double text gets the same trimming: 3.0 prints as "3.0" and becomes "3", while
            // "1.0E10" is kept whole.
            if (sRes.indexOf(".0")>-1) {
              if (sRes.substring(sRes.indexOf(".0")).equals(".0")) return sRes.substring(0,sRes.length()-2);
              else return sRes;
            } else return sRes;                                      
          }
          else return null;
        }
      }
      else if (type == Types.BIGINT) {
        if (content==null) return null;
        return ((BigInteger) content).toString();
      }
      else if (type == Types.FLOAT) {
        if (content==null) return null;
        return ((Float) content).toString();
      }
     else if (type == Types.ROWID) {
       if (content==null) return null;
      return ((oracle.sql.ROWID) content).stringValue();
     }
     else if (type == Types.DOUBLE) {
       if (content==null) return null;
      return ((Double) content).toString();
     }
     else if (type == Types.REAL) {
       if (content==null) return null;
      return ((BigDecimal) content).toString();
     }
     else if (type == Types.DECIMAL) {
       if (content==null) return null;
      return ((BigDecimal) content).toString();
     }
     else if (type == Types.DATE || type == Types.TIMESTAMP || type == -101 || type == -102 || type == Types.TIME) {
       if (content==null) return null;
       // For every date and time code the content must be a Timestamp, and only its millisecond
       // value reaches the ISO formatter.
       long millis = ((Timestamp) content).getTime();
       return DateUtil.getIsoDate(new Date(millis));
     }
     else { return null; }
    }
    catch (SQLException sqle) {
      return null;
    }
  }
  
  public void setContent(Object value_) {
    content = value_ ;
  }
  
  public Object getContent() {
    return content;
  }

  public void setType(int type_) {
    type = type_ ;
  }

  public int getType() {
    return type;
  }

  /**
   * Spatial values, STRUCT and ARRAY are not simple. Every other code, XML included, is.
   */
  public boolean isSimple() {
    if (isSpatial()) return false;
    if (type == Types.STRUCT) return false;
    if (type == Types.ARRAY) return false;
    
    return true;
  }
  public boolean isArray() {
   if (type == Types.ARRAY) return true;
   return false;
  }
  public boolean isSpatial() {
   if (type == CacheConstants.SPATIAL_TYPE) return true;
   return false;
  }
  public boolean isXmlType() {
    if (type == CacheConstants.XML_TYPE) return true;
    return false;
  }
}
