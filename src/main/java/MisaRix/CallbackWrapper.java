package MisaRix;

/**
 * A data source that hands each item written to it to an output callback instead of the response.
 */
public class CallbackWrapper implements DataSource {
  private final OutputCallback callback;

  public CallbackWrapper(OutputCallback callback) {
    this.callback = callback;
  }

  public void write(RestContext context, PropertyBag item) throws ODataException {
    callback.onItem(item);
  }
}
