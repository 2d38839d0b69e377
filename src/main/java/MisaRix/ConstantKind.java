package MisaRix;

/**
 * The kind of a constant that is not text.
 */
public enum ConstantKind {
  Number,
  Bool
}
