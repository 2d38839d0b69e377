package MisaRix;

/**
 * An error of the data services, carrying the code of the part that raised it.
 */
public class DataServiceException extends Exception {
  private final String code;

  public DataServiceException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
