package MisaRix;

import java.util.Vector;

/**
 * The html and phone formats: an HTML page with one table, a header row of the attr names, then a
 * row per item.
 */
class HtmlTableWriter extends ItemListWriter {
  String contentType(RestContext context) {
    return "text/html; charset=utf-8";
  }

  String render(RestContext context) {
    String title = context.getResultItem().getFirstValue("rss:title", false);
    Vector names = names();
    StringBuffer sb = new StringBuffer("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n<title>");
    sb.append(InfoUtil.xmlEncode(title == null ? "" : title)).append("</title>\n</head>\n<body>\n<table>\n");
    for (int i = -1; i < items.size(); i++) {
      sb.append("<tr>");
      for (int j = 0; j < names.size(); j++) {
        String name = (String)names.elementAt(j);
        String v = i < 0 ? name : value((PropertyBag)items.elementAt(i), name);
        sb.append(i < 0 ? "<th>" : "<td>").append(InfoUtil.xmlEncode(v)).append(i < 0 ? "</th>" : "</td>");
      }
      sb.append("</tr>\n");
    }
    return sb.append("</table>\n</body>\n</html>\n").toString();
  }
}
