package MisaRix;

/**
 * A formatter that rewrites an attribute value, given the formatter's arguments.
 */
public abstract class StringFunction {
  public abstract String format(String value, String[] args) throws ODataException;
}
