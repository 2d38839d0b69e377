package MisaRix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Vector;

/**
 * The json format: an array of one object per item, each attr name to its value (an array for
 * several values). The jsonp format wraps it in a call of the callback: NAME(json);
 */
class JsonWriter extends ItemListWriter {
  String contentType(RestContext context) {
    return jsonp(context) ? "application/javascript; charset=utf-8" : "application/json; charset=utf-8";
  }

  String render(RestContext context) throws ODataException {
    JsonArray array = new JsonArray();
    for (int i = 0; i < items.size(); i++) {
      array.add(toJson((PropertyBag)items.elementAt(i)));
    }
    return wrap(context, array);
  }

  /** One item as an object of its attr names and values. */
  static JsonObject toJson(PropertyBag item) {
    JsonObject o = new JsonObject();
    Vector names = item.getAttrNames(null, false);
    for (int j = 0; j < names.size(); j++) {
      String name = (String)names.elementAt(j);
      Vector values = item.findValues(name, false);
      if (values.size() == 1) {
        o.addProperty(name, (String)values.elementAt(0));
      } else {
        JsonArray a = new JsonArray();
        for (int k = 0; k < values.size(); k++) {
          a.add((String)values.elementAt(k));
        }
        o.add(name, a);
      }
    }
    return o;
  }

  String renderError(RestContext context, ODataException e) {
    JsonObject error = new JsonObject();
    error.addProperty("code", e.getCode());
    error.addProperty("message", e.getMessage());
    JsonObject o = new JsonObject();
    o.add("error", error);
    return wrap(context, o);
  }

  private static boolean jsonp(RestContext context) {
    return "jsonp".equals(context.outputInfo.format);
  }

  private static String wrap(RestContext context, JsonElement json) {
    return jsonp(context) ? context.outputInfo.callback + "(" + json + ");" : json.toString();
  }
}
