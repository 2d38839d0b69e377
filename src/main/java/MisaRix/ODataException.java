package MisaRix;

/**
 * An error raised by the items, the functions and the OData service.
 */
public class ODataException extends DataServiceException {
  public ODataException(String code, String message) {
    super(code, message);
  }
}
