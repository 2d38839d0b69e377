package MisaRix;

import java.util.List;

/**
 * A data source that tables read their columns from.
 */
public interface ColumnDataSource {
  /** The columns of a table, in order. */
  List<ColumnMetadata> getColumns(String table) throws Exception;

  /** The formula of that name, or null. */
  NamedFormula getFormula(String name) throws Exception;

  /** The catalog name. */
  String getCatalog() throws Exception;

  /** The schema name. */
  String getSchema() throws Exception;
}
