package MisaRix;

/**
 * A script keyword: built over its TagState, it writes its output to the context.
 */
public interface TagHandler {
  void writeTo(RestContext context) throws ODataException;
}
