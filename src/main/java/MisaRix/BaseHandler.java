package MisaRix;

/**
 * The base of the simple handlers: hands the context's current item on to the output.
 */
public class BaseHandler {
  /**
   * Writes the current item of the context (the items pushed for this run) through the top data
   * source, which at the root is the context's output writer.
   */
  protected void dispatch(RequestContext context) throws DataServiceException {
    context.rest.writeItem(context.rest.peekItem());
  }
}
