package MisaRix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One statement at a time on a database connection: a query whose rows are read in turn, or a
 * statement run once per row of values bound in order. Column indexes are 0-based.
 */
class DbStatement {
  final Connection connection;
  private PreparedStatement statement = null;
  private ResultSet rows = null;
  private final List<String> bound = new ArrayList<String>();

  DbStatement(Connection connection) {
    this.connection = connection;
  }

  /** Replaces the current statement, and its rows, with the given SQL. */
  public void prepare(String sql) throws SQLException {
    closeStatement();
    statement = connection.prepareStatement(sql);
    bound.clear();
  }

  public void executeQuery() throws SQLException {
    rows = statement.executeQuery();
  }

  public boolean next() throws SQLException {
    return rows.next();
  }

  public int columnCount() throws SQLException {
    return rows.getMetaData().getColumnCount();
  }

  public String columnName(int i) throws SQLException {
    return rows.getMetaData().getColumnName(i + 1);
  }

  /**
   * The value of a column of the current row. Before the first next() the SQLite driver reads the
   * first row, which is how CacheLoader reads the one row of its meta table.
   */
  public String columnValue(int i) throws SQLException {
    return rows.getString(i + 1);
  }

  /** Gives the next parameter of the statement for the row being added. */
  public void bindValue(String value) {
    bound.add(value);
  }

  /** Runs the statement with the values bound since the last row, in order. */
  public void addRow() throws SQLException {
    for (int i = 0; i < bound.size(); i++) {
      statement.setString(i + 1, bound.get(i));
    }
    bound.clear();
    statement.executeUpdate();
  }

  void closeStatement() throws SQLException {
    if (statement != null) {
      statement.close();
      statement = null;
      rows = null;
    }
  }
}
