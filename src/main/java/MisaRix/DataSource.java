package MisaRix;

/**
 * Receives the items an operation writes. The bottom source of a context is where a request's
 * items end; the context's output writer is one.
 */
public interface DataSource {
  void write(RestContext context, PropertyBag item) throws ODataException;
}
