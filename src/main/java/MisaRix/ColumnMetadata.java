/*
 * Describes one table column with immutable fields set in the constructor. ColumnFactory builds
 * these and passes a null length and scale for columns without a size.
 */
package MisaRix;

/**
 * The metadata of one column of a table.
 */
public class ColumnMetadata {
  public final String catalog;
  public final String schema;
  public final String table;
  public final String name;
  /**
   * Length and scale are kept as text, and are null when the column has no size.
   */
  public final String length;
  public final int ordinal;
  public final String type;
  public final boolean nullable;
  public final String description;
  public final String scale;

  public ColumnMetadata(String catalog, String schema, String table, String name, String length, int ordinal,
      String type, boolean nullable, String description, String scale) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.name = name;
    this.length = length;
    this.ordinal = ordinal;
    this.type = type;
    this.nullable = nullable;
    this.description = description;
    this.scale = scale;
  }
}
