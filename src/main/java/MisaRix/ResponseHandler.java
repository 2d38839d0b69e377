package MisaRix;

/**
 * Writes the items of a run to the response in one format: each item as an entry, then the end,
 * which sends the response; an error given before the end replaces the items.
 */
public interface ResponseHandler {
  void writeEntry(RestContext context, PropertyBag row) throws ODataException;

  void writeEnd(RestContext context) throws ODataException;

  void writeError(RestContext context, ODataException e) throws ODataException;
}
