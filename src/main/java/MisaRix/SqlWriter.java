package MisaRix;

/**
 * Writes names into SQL text.
 */
public class SqlWriter {
  /** The name in brackets; a closing bracket in it is doubled. */
  public String quote(String name) {
    return "[" + name.replace("]", "]]") + "]";
  }
}
