/*
 * Builds ColumnMetadata for a table from the connection's database metadata, searching within the
 * connection's own catalog and schema. Only rows whose table name equals the requested one,
 * ignoring case, are kept. Formulas are looked up by exact name in the map supplied at
 * construction.
 */
package MisaRix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A data source that reads a table's columns from a JDBC connection's metadata, with the named formulas
 * it is given.
 */
public class JdbcColumnSource implements ColumnDataSource {
  private final Connection connection;
  private final Map<String, NamedFormula> formulas;

  public JdbcColumnSource(Connection connection, Map<String, NamedFormula> formulas) {
    this.connection = connection;
    this.formulas = formulas;
  }

  public List<ColumnMetadata> getColumns(String table) throws Exception {
    List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
    DatabaseMetaData meta = connection.getMetaData();
    // The table name is passed as a JDBC pattern, where '_' and '%' act as wildcards; rows of
    // other tables the pattern also matches are dropped just below. The result set is closed by
    // try-with-resources.
    try (ResultSet rs = meta.getColumns(getCatalog(), getSchema(), table, "%")) {
      while (rs.next()) {
        if (!table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
          continue;
        }
        columns.add(new ColumnMetadata(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
            rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getString("COLUMN_SIZE"),
            rs.getInt("ORDINAL_POSITION"),
            rs.getString("TYPE_NAME"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable,
            rs.getString("REMARKS"), rs.getString("DECIMAL_DIGITS")));
      }
    }
    return columns;
  }

  public NamedFormula getFormula(String name) {
    // An exact-key map lookup, so an unknown name gives null.
    return formulas.get(name);
  }

  public String getCatalog() throws Exception {
    return connection.getCatalog();
  }

  public String getSchema() throws Exception {
    return connection.getSchema();
  }
}
