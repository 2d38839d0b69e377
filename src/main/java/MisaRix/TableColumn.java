package MisaRix;

/**
 * A column of a table as a statement sees it: the column's metadata and the selected column it
 * answers.
 */
public class TableColumn {
  public SelectItem selected;
  public final ColumnMetadata meta;

  public TableColumn(ColumnMetadata meta) {
    this.meta = meta;
  }

  public String getName() {
    return meta.name;
  }

  public boolean isNullable() {
    return meta.nullable;
  }

  /** A copy over the same metadata, so a selected column can be set on it without touching this one. */
  public TableColumn copy() {
    return new TableColumn(meta);
  }
}
