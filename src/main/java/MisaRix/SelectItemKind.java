package MisaRix;

/**
 * The kind of a selected column that is not a plain column reference.
 */
public enum SelectItemKind {
  Formula,
  Constant
}
