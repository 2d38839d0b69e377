package MisaRix;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects the output items and writes them to the response as a SOAP envelope.
 */
class SoapResponseWriter  implements ResponseHandler {

  static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

  /**
   * When set, writeEnd writes a SOAP fault in place of all buffered items. A later writeError replaces
   * an earlier one.
   */
  private ODataException error;
  private Vector items = new Vector();
  private StringBuffer buffer = new StringBuffer();
  private NamespaceEntry namespaceEntry = new NamespaceEntry();

  private Hashtable headers = new Hashtable();

  private void writeOpenTag(String operation) {
    buffer.append('<').append(operation).append(" xmlns='").append("http://www.vendor.example/ns?RsbOps/v2/anonymous/").append("'>");
  }

  private void writeEnvelopeStart(RestContext cx) {
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    buffer.append("<soap:Envelope xmlns:soap=\'")
        .append(SoapResponseWriter.ENVELOPE_NAMESPACE).append("\'>");
    buffer.append("<soap:Body>");
  }

  private void writeCloseTag(String action) {
    buffer.append("</").append(action).append(">");
  }

  private void writeEnvelopeEnd() {
    buffer.append("</soap:Body></soap:Envelope>");
  }

  public void writeEntry(RestContext cx, PropertyBag pb) throws ODataException {
    PropertyBag newPb = PropertyBag.copy(pb, false);
    // Items are only collected here. Nothing reaches the response until writeEnd.
    items.add(newPb);

  }

  /**
   * The whole envelope is built in the buffer and written in one piece, so an error reported
   * before writeEnd still turns the body into a fault.
   */
  public void writeEnd(RestContext cx) throws ODataException {
    writeEnvelopeStart(cx);

    if (error == null) {
      // The wrapper element is the operation name plus "Response": GetItems becomes
      // GetItemsResponse.
      String action = WsdlBuilder.getOperationName() + "Response";
      writeOpenTag(action);

      for (int n = 0; n < items.size(); n++) {
        writeItem((PropertyBag)items.get(n));
      }

      writeCloseTag(action);
    } else {
      writeFault();
    }
    writeEnvelopeEnd();
    flushResponse(cx);
  }

  /**
   * Writes the data to the response stream.
   * @param cx  The current context.
   * @throws ODataException  If the write fails.
   */
  private void flushResponse(RestContext cx) throws ODataException {
    try {
      byte[] data = Str.toBytes(buffer.toString());
      OutputStream response = cx.responseStream;
      // With no response stream, the built envelope is discarded without an error.
      if (response != null) {
        response.write(data);
        response.flush();
     }
    } catch(Exception ex) {
      throw new ODataException("rsb:soap_repsonse", "Unable to write SOAP to the response." +
          "The write failed because of the following error." +
          ExceptionFormatter.format(ex));
    }

  }

  public void writeError(RestContext cx, ODataException pe) throws ODataException {
    error = pe;
  }

  /**
   * Writes the item to the buffer.
   * @param item The PropertyBag to process and write.
   */
  private void writeItem(PropertyBag item) throws ODataException {
    buffer.append("<Item>");
    Vector v = item.getAttrNames("*:*");
    if (v.size() > 0) {
      ;
    }
    for (int n = 0; n < v.size(); n++) {
      buffer.append("<Attr>").append("<Name");
      String fieldName = (String)v.get(n);
      int idx = fieldName.indexOf(':');
      // A prefix is taken only when the colon is not the first character. The namespace is
      // declared on the Name element itself, with a fixed default when the item has no mapping for
      // the prefix.
      if (idx > 0) {
        String prefix = fieldName.substring(0, idx);
        String ns2write = item.getAttribute(prefix);
        if (ns2write == null) {
          ns2write = "http://backend.userland.com/rss2";
        }
        buffer.append(" xmlns:").append(prefix).append("=\'").append(ns2write).append(
            "\'");
      }
      buffer.append(">").append(InfoUtil.xmlEncode(fieldName)).append("</Name>");
      // Value indexes are 1-based.
      for (int i = 1; i <= item.getAttrCount(fieldName); i++) {
        String value = InfoUtil.xmlEncode(item.getAttr(
            fieldName, i));
        buffer.append("<Value>").append(value).append("</Value>");
      }
      buffer.append("</Attr>");
    }
    buffer.append("</Item>");
  }

  /**
   * Writes the SOAP fault to the buffer.
   */
  private void writeFault() {
    // The fault code is always soap:Server. The message and its details are escaped together.
    String msg = error.getMessage() + "\r\n" +
        InfoUtil.formatDetails(error);
    buffer
        .append("<soap:Fault>")
        .append("<faultcode>soap:Server</faultcode>")
        .append("<faultstring>")
        .append(InfoUtil.xmlEncode(msg))
        .append("</faultstring>")
        .append("</soap:Fault>");
  }

  /**
   * Nothing to flush: all output is written by writeEnd.
   */
  public void onFlush(RestContext cx) throws ODataException {
  }

}
