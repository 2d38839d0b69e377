package MisaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression of a formula: its text, its result type and its arguments.
 */
public class FormulaExpression {
  public String a;
  public String b;
  private final List<Object> args = new ArrayList<Object>();

  public List<Object> c() {
    return args;
  }
}
