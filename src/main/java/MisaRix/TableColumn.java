package MisaRix;

/**
 * A column of a table as a statement sees it: the column's metadata and the selected column it
 * answers.
 */
public class TableColumn {
  public SelectItem a;
  public final ColumnMetadata meta;

  public TableColumn(ColumnMetadata meta) {
    this.meta = meta;
  }

  public String a() {
    return meta.name;
  }

  public boolean c() {
    return meta.nullable;
  }

  /** A copy over the same metadata, so a selected column can be set on it without touching this one. */
  public TableColumn l() {
    return new TableColumn(meta);
  }
}
