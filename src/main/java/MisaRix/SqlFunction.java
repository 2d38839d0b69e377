package MisaRix;

/**
 * A SQL scalar function: evaluates its arguments as text to a text result.
 */
public abstract class SqlFunction {
  public abstract String evaluate(String[] args) throws ODataException;
}
