package MisaRix;

/**
 * Writes a document built from the rows of an OData service, such as a schema, to the response:
 * start and the header come first, then the row's part, which sends the document. As the
 * context's writer, each row it is given makes one whole document, and an error replaces what was
 * built.
 */
public interface ODataFormatWriter extends ResponseHandler {
  void start(RestContext context) throws DataServiceException;

  void writeHeader(RestContext context) throws DataServiceException;

  void generateSchema(RestContext context, PropertyBag row) throws DataServiceException;

  void writeError(RestContext context, DataServiceException e) throws DataServiceException;

  default void writeEntry(RestContext context, PropertyBag row) throws ODataException {
    try {
      start(context);
      writeHeader(context);
      generateSchema(context, row);
    } catch (DataServiceException ex) {
      throw asOData(ex);
    }
  }

  /**
   * Nothing is left to send: each row's document was sent whole.
   */
  default void writeEnd(RestContext context) {
  }

  default void writeError(RestContext context, ODataException e) throws ODataException {
    try {
      writeError(context, (DataServiceException)e);
    } catch (DataServiceException ex) {
      throw asOData(ex);
    }
  }

  private static ODataException asOData(DataServiceException ex) {
    return ex instanceof ODataException ? (ODataException)ex : new ODataException(ex.getCode(), ex.getMessage());
  }
}
