// Stand-in for the database server's PL/SQL: runs the block forms the code sends on H2:
// "begin ? := PKG.FN(args); end;", "begin PKG.PROC(args); end;" (a registered OUT last argument
// takes the function's result) and a declare block of DML, select-into and "? := v" statements.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlsqlCall implements InvocationHandler
{
  private static final Pattern FUNCTION = Pattern.compile("(?is)\\s*begin\\s+\\?\\s*:=\\s*(.*?)\\s*;\\s*end\\s*;?\\s*");
  private static final Pattern PROCEDURE = Pattern.compile("(?is)\\s*begin\\s+([\\w.$#]+)\\s*\\((.*)\\)\\s*;\\s*end\\s*;?\\s*");
  private static final Pattern BLOCK = Pattern.compile("(?is)\\s*declare\\s+(.*?)\\bbegin\\b(.*)\\bend\\s*;?\\s*");
  private static final Pattern SELECT_INTO = Pattern.compile("(?is)\\s*select\\s+(.*?)\\s+into\\s+(.*?)\\s+from\\s+(.*)");
  private static final Pattern ASSIGN_OUT = Pattern.compile("(?is)\\s*\\?\\s*:=\\s*(\\w+)\\s*");

  private final Connection conn;
  private final String sql;
  private final Map in = new HashMap();
  private final Map outTypes = new HashMap();
  private final Map out = new HashMap();
  private int timeout;

  PlsqlCall(Connection conn, String sql)
  {
    this.conn = conn;
    this.sql = sql;
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    String name = m.getName();
    if (name.equals("registerOutParameter")) {
      outTypes.put(args[0], args[1]);
      return null;
    }
    if (name.equals("setQueryTimeout")) {
      timeout = ((Integer)args[0]).intValue();
      return null;
    }
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
      in.put(args[0], name.equals("setNull") ? null : JdbcProxy.toJdbc(args[1]));
      return null;
    }
    if (name.startsWith("execute")) {
      run();
      return name.equals("execute") ? (Object)Boolean.FALSE : (Object)Integer.valueOf(0);
    }
    // Returns the stored value as H2 produced it, without converting it to the getter's type as
    // the driver's getInt or getString would.
    if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer)
      return out.get(args[0]);
    // close does nothing here, so a closed call can still be executed, unlike a JDBC statement,
    // which rejects use after close.
    if (name.equals("close") || name.equals("clearParameters"))
      return null;
    // Always false, even after close, unlike JDBC, where isClosed reports true once close has run.
    if (name.equals("isClosed"))
      return Boolean.FALSE;
    // Any method not handled above fails here, including ones the driver's callable statement
    // supports, such as getWarnings.
    throw new SQLException("not supported by the PL/SQL stand-in: " + name);
  }

  private void run() throws SQLException
  {
    Matcher f = FUNCTION.matcher(sql);
    Matcher p = PROCEDURE.matcher(sql);
    Matcher b = BLOCK.matcher(sql);
    if (f.matches()) {
      query("select " + f.group(1), 2, new Integer[] { 1 }, new HashMap());
    } else if (p.matches()) {
      int last = count(sql);
      if (last > 0 && outTypes.containsKey(last)) {
        String args = p.group(2).substring(0, p.group(2).lastIndexOf('?')).replaceAll(",\\s*$", "");
        query("select " + p.group(1) + "(" + args + ")", 1, new Integer[] { last }, new HashMap());
      } else
        update("call " + p.group(1) + "(" + p.group(2) + ")", 1);
    } else if (b.matches()) {
      Map vars = new HashMap();
      int next = 1;
      String[] statements = b.group(2).split(";");
      for (int i = 0; i < statements.length; i++) {
        String s = statements[i];
        Matcher si = SELECT_INTO.matcher(s);
        Matcher ao = ASSIGN_OUT.matcher(s);
        if (si.matches()) {
          String[] names = si.group(2).split(",");
          Map values = new HashMap();
          query("select " + si.group(1) + " from " + si.group(3), next, new Integer[names.length], values);
          for (int v = 0; v < names.length; v++)
            vars.put(names[v].trim().toLowerCase(), values.get(v + 1));
        } else if (ao.matches()) {
          out.put(next, vars.get(ao.group(1).toLowerCase()));
          next++;
          continue;
        } else if (s.trim().length() > 0)
          update(s, next);
        next += count(s);
      }
    } else
      update(sql, 1);
  }

  /** Runs a one-row query; column i goes to out parameter targets[i-1], or to values when null. */
  private void query(String select, int firstParam, Integer[] targets, Map values) throws SQLException
  {
    PreparedStatement ps = bind(select, firstParam);
    try {
      ResultSet rs = ps.executeQuery();
      if (rs.next())
        for (int c = 1; c <= targets.length; c++) {
          Object type = targets[c - 1] == null ? null : outTypes.get(targets[c - 1]);
          Object value = Integer.valueOf(Types.TIMESTAMP).equals(type) || rs.getMetaData().getColumnType(c) == Types.TIMESTAMP
              ? rs.getTimestamp(c) : Integer.valueOf(Types.VARCHAR).equals(type) ? rs.getString(c) : rs.getObject(c);
          if (targets[c - 1] != null)
            out.put(targets[c - 1], value);
          else
            values.put(c, value);
        }
    } finally {
      ps.close();
    }
  }

  private void update(String statement, int firstParam) throws SQLException
  {
    PreparedStatement ps = bind(statement, firstParam);
    try {
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  private PreparedStatement bind(String statement, int firstParam) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(statement);
    ps.setQueryTimeout(timeout);
    for (int i = 0, n = count(statement); i < n; i++)
      ps.setObject(i + 1, in.get(firstParam + i));
    return ps;
  }

  private static int count(String s)
  {
    return s.length() - s.replace("?", "").length();
  }
}
