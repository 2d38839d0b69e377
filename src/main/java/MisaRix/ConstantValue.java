package MisaRix;

/**
 * A constant: its kind (null for text) and its text.
 */
public class ConstantValue {
  public ConstantKind kind;
  public String text;
}
