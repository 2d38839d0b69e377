package MisaRix;

/**
 * An unchecked error with a numeric code, and the text that describes any error.
 */
public class ExceptionFormatter extends RuntimeException {
  private final int code;

  public ExceptionFormatter(int code, String message) {
    super(message);
    this.code = code;
  }

  public ExceptionFormatter(Throwable cause) {
    super(format(cause), cause);
    this.code = 0;
  }

  public int getCode() {
    return code;
  }

  public static String format(Throwable ex) {
    String message = ex.getMessage();
    return message != null ? message : ex.getClass().getName();
  }
}
