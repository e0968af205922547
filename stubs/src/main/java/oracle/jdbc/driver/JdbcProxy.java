// Stand-in for the database driver's JDBC classes: wraps H2's connection, statements and result
// sets in the oracle.jdbc interfaces, rewrites the Oracle forms in SQL and converts the values.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;

class JdbcProxy implements InvocationHandler
{
  private final Object target;

  private JdbcProxy(Object target)
  {
    this.target = target;
  }

  static Object wrap(Object target, Class type)
  {
    return Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class[] { type },
                                  new JdbcProxy(target));
  }

  /** Oracle's ROWID pseudo-column is H2's _ROWID_; MDSYS packages live in schemas of their own. */
  static String translate(String sql)
  {
    return sql.replaceAll("(?i)\\browid\\b", "_ROWID_").replaceAll("(?i)\\bMDSYS\\.(SDO_WFS_)", "$1");
  }

  /** The value that H2 binds for a driver value. */
  static Object toJdbc(Object value) throws java.sql.SQLException
  {
    if (value instanceof XMLType)
      return ((XMLType)value).getStringVal();
    if (value instanceof ARRAY)
      return ((ARRAY)value).toJdbc();
    if (value instanceof Datum)
      return ((Datum)value).stringValue();
    return value;
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    String name = m.getName();
    if (name.equals("prepareCall"))
      return Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class[] { OracleCallableStatement.class },
                                    new PlsqlCall((Connection)target, translate((String)args[0])));
    if (name.equals("getOPAQUE")) {
      String text = ((ResultSet)target).getString((Integer)args[0]);
      return text == null ? null : new OPAQUE(text);
    }
    if (name.equals("getROWID")) {
      String text = ((ResultSet)target).getString((Integer)args[0]);
      return text == null ? null : new ROWID(text);
    }
    // The real driver does not rename ROWID or drop the MDSYS schema. Here, every SQL string
    // passed to prepare, execute or addBatch is rewritten by translate first.
    if (args != null && args.length > 0 && args[0] instanceof String
        && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))
      args[0] = translate((String)args[0]);
    if (name.equals("setObject"))
      args[1] = toJdbc(args[1]);
    Object result;
    try {
      result = m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    if (result instanceof CallableStatement && !(result instanceof OracleCallableStatement))
      return wrap(result, OracleCallableStatement.class);
    if (result instanceof PreparedStatement && !(result instanceof OraclePreparedStatement))
      return wrap(result, OraclePreparedStatement.class);
    if (result instanceof Statement && !(result instanceof Proxy))
      return wrap(result, Statement.class);
    if (result instanceof ResultSet && !(result instanceof OracleResultSet))
      return wrap(result, OracleResultSet.class);
    return result;
  }
}
