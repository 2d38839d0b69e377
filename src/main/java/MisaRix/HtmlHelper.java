package MisaRix;

import java.util.Vector;

/**
 * The pieces of the phone (jQuery Mobile) info page: page head and foot, and one form field per
 * input.
 */
public class HtmlHelper {
  public static String pageHeader(String title) {
    return "<!DOCTYPE html>\n<html>\n<head>\n  <meta charset=\"utf-8\"/>\n"
        + "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n"
        + "  <title>" + InfoUtil.xmlEncode(title) + "</title>\n"
        + "  <link rel=\"stylesheet\" href=\"https://code.jquery.com/mobile/1.4.5/jquery.mobile-1.4.5.min.css\"/>\n"
        + "  <script src=\"https://code.jquery.com/jquery-1.11.1.min.js\"></script>\n"
        + "  <script src=\"https://code.jquery.com/mobile/1.4.5/jquery.mobile-1.4.5.min.js\"></script>\n"
        + "</head>\n<body>\n";
  }

  public static String pageFooter() {
    return "</div>\n</body>\n</html>\n";
  }

  /**
   * A labelled field: a select of the allowed values when there are any (the default selected),
   * else a text input (a textarea for style "textarea") holding the default.
   */
  public static String inputField(String name, String id, String style, String defaultValue, String description, Vector values) {
    StringBuffer sb = new StringBuffer();
    String n = InfoUtil.xmlEncode(name);
    sb.append("    <div data-role=\"fieldcontain\">\n");
    sb.append("      <label for=\"").append(id).append("\">").append(n).append("</label>\n");
    if (values != null && values.size() > 0) {
      sb.append("      <select name=\"").append(n).append("\" id=\"").append(id).append("\">\n");
      for (int i = 0; i < values.size(); i++) {
        String v = InfoUtil.xmlEncode((String)values.elementAt(i));
        sb.append("        <option value=\"").append(v).append("\"");
        if (v.equals(InfoUtil.xmlEncode(defaultValue))) {
          sb.append(" selected=\"selected\"");
        }
        sb.append(">").append(v).append("</option>\n");
      }
      sb.append("      </select>\n");
    } else if ("textarea".equalsIgnoreCase(style)) {
      sb.append("      <textarea name=\"").append(n).append("\" id=\"").append(id).append("\">").append(InfoUtil.xmlEncode(defaultValue)).append("</textarea>\n");
    } else {
      sb.append("      <input type=\"text\" name=\"").append(n).append("\" id=\"").append(id).append("\" value=\"").append(InfoUtil.xmlEncode(defaultValue)).append("\"/>\n");
    }
    if (!InfoUtil.isEmpty(description)) {
      sb.append("      <p>").append(InfoUtil.xmlEncode(description)).append("</p>\n");
    }
    sb.append("    </div>\n");
    return sb.toString();
  }
}
