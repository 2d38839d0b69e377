package MisaRix;

/**
 * A named formula of a data source, holding its expression.
 */
public class NamedFormula {
  public FormulaExpression expression;

  public NamedFormula(FormulaExpression expression) {
    this.expression = expression;
  }

  public FormulaExpression getExpression() {
    return expression;
  }
}
