package MisaRix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Opens a SQLite database and builds the statements of the item cache. Table and column names are
 * quoted; values are bound as parameters.
 */
class DbHelper {

  /**
   * Opens a statement on a SQLite database.
   * @param source The database file, or a JDBC URL.
   */
  public static DbStatement openConnection(String source) throws SQLException, ClassNotFoundException {
    Class.forName("org.sqlite.JDBC");
    return new DbStatement(connect(source));
  }

  /**
   * Opens a connection to a database.
   * @param source A JDBC URL, or the path of a SQLite database file.
   */
  static Connection connect(String source) throws SQLException {
    return DriverManager.getConnection(source.startsWith("jdbc:") ? source : "jdbc:sqlite:" + source);
  }

  /** Starts a transaction; close commits it. */
  public static void begin(DbStatement statement) throws SQLException {
    statement.connection.setAutoCommit(false);
  }

  /** Commits any open transaction and closes the connection. A null statement is ignored. */
  public static void close(DbStatement statement) throws DataServiceException {
    if (statement == null) {
      return;
    }
    try {
      try {
        statement.closeStatement();
        if (!statement.connection.getAutoCommit()) {
          statement.connection.commit();
        }
      } finally {
        statement.connection.close();
      }
    } catch (SQLException ex) {
      throw new DataServiceException("rsb:cache", "Cannot close the database connection: " + ExceptionFormatter.format(ex));
    }
  }

  public static boolean hasTable(DbStatement statement, String table) throws SQLException {
    try (PreparedStatement ps = statement.connection.prepareStatement(
        "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?")) {
      ps.setString(1, table);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next();
      }
    }
  }

  public static void dropTable(DbStatement statement, String table) throws SQLException {
    execute(statement, "DROP TABLE IF EXISTS " + quote(table));
  }

  /** Creates a table of text columns. */
  public static void createTable(DbStatement statement, Vector columns, String table) throws SQLException {
    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table)).append(" (");
    for (int i = 0; i < columns.size(); i++) {
      sql.append(i > 0 ? ", " : "").append(quote((String)columns.get(i))).append(" TEXT");
    }
    execute(statement, sql.append(")").toString());
  }

  /** The query of a table's rows, with an optional WHERE condition. */
  public static String selectAll(String table, String where) {
    return "SELECT * FROM " + quote(table) + (where == null ? "" : " WHERE " + where);
  }

  /**
   * The statement that adds one row of the given columns to a table; its values are bound in
   * column order.
   */
  public static String selectColumns(String table, Vector columns) {
    StringBuilder names = new StringBuilder();
    StringBuilder params = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      names.append(i > 0 ? ", " : "").append(quote((String)columns.get(i)));
      params.append(i > 0 ? ", ?" : "?");
    }
    return "INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + params + ")";
  }

  private static void execute(DbStatement statement, String sql) throws SQLException {
    try (Statement st = statement.connection.createStatement()) {
      st.execute(sql);
    }
  }

  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
