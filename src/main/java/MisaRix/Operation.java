package MisaRix;

/**
 * An operation a context can run: prepare gives its meta-information, run executes it on the
 * context's current items.
 */
public interface Operation {
  OperationInfo prepare(RestContext context) throws ODataException;

  void run(RestContext context, boolean bind) throws ODataException;
}
