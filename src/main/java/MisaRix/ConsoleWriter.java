/*
 * Renders the collected items as plain text. contentType gives the response type, and render walks
 * each item's attribute names and their values.
 */
package MisaRix;

import java.util.Vector;

/**
 * The console format: plain text, each item as "name : value" lines, a blank line between items.
 */
class ConsoleWriter extends ItemListWriter {
  String contentType(RestContext context) {
    return "text/plain; charset=utf-8";
  }

  String render(RestContext context) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.size(); i++) {
      PropertyBag item = (PropertyBag)items.elementAt(i);
      Vector names = item.getAttrNames(null, false);
      sb.append(i > 0 ? "\n" : "");
      for (int j = 0; j < names.size(); j++) {
        String name = (String)names.elementAt(j);
        // A multi-valued attribute gives one "name : value" line per value, and a null value
        // prints as empty text.
        Vector values = item.findValues(name, false);
        for (int k = 0; k < values.size(); k++) {
          sb.append(name).append(" : ").append(values.elementAt(k) == null ? "" : (String)values.elementAt(k)).append("\n");
        }
      }
    }
    return sb.toString();
  }
}
