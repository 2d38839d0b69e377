package MisaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression of a formula: its text, its result type and its arguments.
 */
public class FormulaExpression {
  public String text;
  public String type;
  private final List<Object> args = new ArrayList<Object>();

  public List<Object> getArguments() {
    return args;
  }
}
