package MisaRix;

/**
 * A formula expression with a result size: its length (used when above 0) and scale (used when 0 or
 * more).
 */
public class SizedExpression extends FormulaExpression {
  public int length;
  public int scale = -1;
}
