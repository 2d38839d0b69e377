package MisaRix;

/**
 * A function found by name, called one way whatever its kind: a SQL function evaluates the
 * arguments, a formatter rewrites the value with them.
 */
public class ScriptFunction {
  private final CustomFunction function;

  public ScriptFunction(CustomFunction function) {
    this.function = function;
  }

  /**
   * @param value The value a formatter rewrites; a SQL function does not read it.
   * @param args The arguments.
   */
  public String call(String value, String[] args) throws ODataException {
    if (function instanceof StringFunction) {
      return ((StringFunction)function).format(value, args);
    }
    return ((SqlFunction)function).evaluate(args);
  }
}
