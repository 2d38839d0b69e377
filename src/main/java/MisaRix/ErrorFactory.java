package MisaRix;

/**
 * Builds an ODataException whose message placeholders {0}, {1}... are filled from the arguments.
 */
public class ErrorFactory {
  public static ODataException create(String code, String message, Object... args) {
    return new ODataException(code, Messages.format(message, args));
  }
}
