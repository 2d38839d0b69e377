package MisaRix;

/**
 * A named formula of a data source, holding its expression.
 */
public class NamedFormula {
  public FormulaExpression a;

  public NamedFormula(FormulaExpression expression) {
    this.a = expression;
  }

  public FormulaExpression a() {
    return a;
  }
}
