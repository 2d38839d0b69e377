package MisaRix;

import java.util.Vector;

/**
 * The csv and tsv formats: a header line of the attr names, then one line per item. csv separates
 * with commas and quotes a value holding a comma, a quote or a line break; tsv separates with tabs.
 */
class DelimitedWriter extends ItemListWriter {
  String contentType(RestContext context) {
    return tsv(context) ? "text/tab-separated-values; charset=utf-8" : "text/csv; charset=utf-8";
  }

  String render(RestContext context) {
    boolean tsv = tsv(context);
    Vector names = names();
    StringBuffer sb = new StringBuffer();
    for (int i = -1; i < items.size(); i++) {
      for (int j = 0; j < names.size(); j++) {
        String name = (String)names.elementAt(j);
        String v = i < 0 ? name : value((PropertyBag)items.elementAt(i), name);
        if (!tsv && (v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0)) {
          v = "\"" + v.replace("\"", "\"\"") + "\"";
        }
        sb.append(j > 0 ? (tsv ? "\t" : ",") : "").append(v);
      }
      sb.append("\r\n");
    }
    return sb.toString();
  }

  private static boolean tsv(RestContext context) {
    return "tsv".equals(context.outputInfo.format);
  }
}
