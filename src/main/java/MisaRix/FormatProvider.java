package MisaRix;

import java.util.Hashtable;

/**
 * Gives the ResponseHandler for an output format: the class the engine's resources name for the
 * format, or the plain XML form for any other format.
 */
public class FormatProvider {
  private final Hashtable resources;

  /**
   * The writers built in, for formats the resources do not name: "soap" (@soap), "dsmetadata" (the
   * OData $metadata template), "ect" (a table's SharePoint BDC model, sent as name.ect), the
   * item formats that RestContext.applyFormat sets and the OData templates.
   */
  private static final Hashtable BUILT_IN = new Hashtable();
  static {
    BUILT_IN.put("soap", SoapResponseWriter.class);
    BUILT_IN.put("dsmetadata", EdmxMetadataWriter.class);
    BUILT_IN.put("ect", BdcSchemaWriter.class);
    BUILT_IN.put("json", JsonWriter.class);
    BUILT_IN.put("jsonp", JsonWriter.class);
    BUILT_IN.put("csv", DelimitedWriter.class);
    BUILT_IN.put("tsv", DelimitedWriter.class);
    BUILT_IN.put("html", HtmlTableWriter.class);
    BUILT_IN.put("phone", HtmlTableWriter.class);
    BUILT_IN.put("console", ConsoleWriter.class);
    BUILT_IN.put("rss", RssWriter.class);
    BUILT_IN.put("odata", ODataAtomWriter.class);
    BUILT_IN.put("atom", ODataAtomWriter.class);
    BUILT_IN.put("dsdefault", ODataAtomWriter.class);
    BUILT_IN.put("odata_action", ODataAtomWriter.class);
    BUILT_IN.put("odata_json", ODataJsonWriter.class);
    BUILT_IN.put("dsdefault_json", ODataJsonWriter.class);
    BUILT_IN.put("odata_action_json", ODataJsonWriter.class);
  }

  /**
   * @param services The engine's services (the writers need none of them).
   * @param resources Lower-cased format name to ResponseHandler class.
   */
  public FormatProvider(ServiceList services, Hashtable resources) {
    this.resources = resources;
  }

  public ResponseHandler getWriter(String format) throws ODataException {
    Class c = format == null ? null : (Class)resources.get(format.toLowerCase());
    if (c == null && format != null) {
      c = (Class)BUILT_IN.get(format.toLowerCase());
    }
    if (c == null) {
      return new PlainXmlWriter();
    }
    try {
      return (ResponseHandler)c.getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new ODataException("rsb:format", "The writer for the format '" + format + "' could not be created: " + ExceptionFormatter.format(ex));
    }
  }
}
