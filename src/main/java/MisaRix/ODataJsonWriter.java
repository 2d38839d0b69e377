/*
 * Builds the JSON bodies of the OData formats with Gson: render reads the output format and the
 * FormatAsEntry flag to choose the service document, an action result, a feed or a single entry,
 * then fills one JsonObject whose odata.metadata points at the script's $metadata; renderError
 * wraps an ODataException's code and message.
 */
package MisaRix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The OData JSON forms, each with its odata.metadata: an entity set ("odata_json") as a value
 * array, one entity alone when the FormatAsEntry flag is set, the service document
 * ("dsdefault_json"), an action's result ("odata_action_json"), and the odata.error object.
 */
class ODataJsonWriter extends JsonWriter {
  String render(RestContext context) throws ODataException {
    String f = context.outputInfo.format;
    PropertyBag result = context.getResultItem();
    String metadata = InfoUtil.getScriptUrl() + "/$metadata";
    String title = result.getFirstValue("odata:title", false);
    boolean service = "dsdefault_json".equals(f);
    boolean feed = !service && !"odata_action_json".equals(f);
    // Only a feed can be narrowed to one entry; the service and action formats ignore the flag.
    boolean entry = feed && InfoUtil.hasFlag("FormatAsEntry", context.outputInfo);
    PropertyBag row = entry ? ODataAtomWriter.single(context, items) : null;
    // When no single row is found, the response body is empty instead of a JSON object.
    if (entry && row == null) {
      return "";
    }
    JsonObject o = entry ? toJson(row) : new JsonObject();
    // With title "Orders", an entry gets "$metadata#Orders/@Element" and a feed gets
    // "$metadata#Orders", while the service document gets no fragment.
    o.addProperty("odata.metadata", metadata + (service ? "" : "#" + title + (entry ? "/@Element" : "")));
    if (!entry) {
      JsonArray value = new JsonArray();
      for (int i = 0; i < items.size(); i++) {
        PropertyBag item = (PropertyBag)items.elementAt(i);
        if (service) {
          String name = item.getFirstValue("odata:collection", false);
          JsonObject c = new JsonObject();
          c.addProperty("name", name);
          // The url repeats the collection name.
          c.addProperty("url", name);
          value.add(c);
        } else {
          value.add(toJson(item));
        }
      }
      o.add("value", value);
      String count = result.getFirstValue("odata:count", false);
      // Only a feed carries odata.count; an action result omits it even when a count is set.
      if (feed && count != null) {
        o.addProperty("odata.count", count);
      }
    }
    return o.toString();
  }

  String renderError(RestContext context, ODataException e) {
    JsonObject message = new JsonObject();
    message.addProperty("lang", "en-US");
    message.addProperty("value", e.getMessage());
    JsonObject error = new JsonObject();
    error.addProperty("code", e.getCode());
    error.add("message", message);
    JsonObject o = new JsonObject();
    o.add("odata.error", error);
    return o.toString();
  }
}
