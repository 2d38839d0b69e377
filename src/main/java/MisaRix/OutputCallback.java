package MisaRix;

/**
 * Receives the output items of a script run instead of the response.
 */
public interface OutputCallback {
  void onItem(PropertyBag item) throws ODataException;
}
