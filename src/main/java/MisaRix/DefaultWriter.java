package MisaRix;

import java.io.OutputStream;

/**
 * The context's output writer. Items go to the ResponseHandler that the FormatProvider gives for
 * the output format, chosen when the first item, error or end arrives (so after applyFormat). A
 * response built in full (OutputInfo.output) is sent as it is instead.
 */
public class DefaultWriter implements OutputWriter {
  private final FormatProvider provider;
  private ResponseHandler handler = null;

  /**
   * @param provider Gives the writer for the output format.
   * @param services The engine's services (the writers need none of them).
   */
  public DefaultWriter(FormatProvider provider, ServiceList services) {
    this.provider = provider;
  }

  private ResponseHandler handler(RestContext context) throws ODataException {
    if (handler == null) {
      handler = provider.getWriter(context.outputInfo.format);
    }
    return handler;
  }

  public void write(RestContext context, PropertyBag item) throws ODataException {
    writeEntry(context, item);
  }

  public void writeEntry(RestContext context, PropertyBag row) throws ODataException {
    handler(context).writeEntry(context, row);
  }

  public void writeEnd(RestContext context) throws ODataException {
    byte[] body = context.outputInfo.output;
    if (body == null) {
      handler(context).writeEnd(context);
      return;
    }
    send(context, body);
  }

  /** Writes a whole response body to the context's response stream, when it has one. */
  static void send(RestContext context, byte[] body) throws ODataException {
    OutputStream response = context.responseStream;
    if (response != null) {
      try {
        response.write(body);
        response.flush();
      } catch (Exception ex) {
        throw new ODataException("rsb:response", "Unable to write the response: " + ExceptionFormatter.format(ex));
      }
    }
  }

  public void writeError(RestContext context, ODataException e) throws ODataException {
    handler(context).writeError(context, e);
  }
}
