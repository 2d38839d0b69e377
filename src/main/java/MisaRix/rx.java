package MisaRix;

/**
 * A column of a table as a statement sees it: the column's metadata and the selected column it
 * answers.
 */
public class rx {
  public wj a;
  public final mk meta;

  public rx(mk meta) {
    this.meta = meta;
  }

  public String a() {
    return meta.name;
  }

  public boolean c() {
    return meta.nullable;
  }

  /** A copy over the same metadata, so a selected column can be set on it without touching this one. */
  public rx l() {
    return new rx(meta);
  }
}
