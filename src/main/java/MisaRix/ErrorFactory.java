package MisaRix;

/**
 * Builds an ODataException whose message placeholders {0}, {1}... are filled from the arguments.
 */
public class ErrorFactory {
  public static ODataException create(String code, String message, Object... args) {
    for (int i = 0; i < args.length; i++) {
      message = message.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return new ODataException(code, message);
  }
}
