package MisaRix;

/**
 * Builds column metadata, and tells whether a derived table takes every column of its tables.
 */
public class ColumnFactory {
  /** True when the derived table selects no columns of its own, or selects '*'. */
  public static boolean selectsAllColumns(DerivedTable table) {
    for (SelectItem column : table.columns) {
      if (column.kind == null && "*".equals(column.name)) {
        return true;
      }
    }
    return table.columns.isEmpty();
  }

  /**
   * Metadata of a generated column with a size. The flags and values passed after {@code nullable},
   * other than the description and the scale, are not kept: nothing reads them.
   */
  public static ColumnMetadata createColumn(String catalog, String schema, String table, String name,
      String length, int ordinal, String type, boolean nullable, boolean flag1, Object value1, String description,
      Object value2, String scale, boolean flag2, Object value3, boolean flag3) {
    return new ColumnMetadata(catalog, schema, table, name, length, ordinal, type, nullable, description, scale);
  }

  /** Metadata of a generated column without a size. The flag after {@code nullable} is not kept. */
  public static ColumnMetadata createColumn(String catalog, String schema, String table, String name,
      int ordinal, String type, boolean nullable, boolean flag1, String description) {
    return new ColumnMetadata(catalog, schema, table, name, null, ordinal, type, nullable, description, null);
  }
}
