package MisaRix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The rss format: an RSS 2.0 document whose channel takes its title, link and description from the
 * result item, with one item element per item and one child element per attr value. A prefixed
 * name takes its namespace from the item's or the input's namespace map; an attr whose prefix
 * neither declares is left out.
 */
class RssWriter extends ItemListWriter {
  String contentType(RestContext context) {
    return "application/rss+xml; charset=utf-8";
  }

  String render(RestContext context) {
    PropertyBag result = context.getResultItem();
    Hashtable namespaces = new Hashtable();
    StringBuffer body = new StringBuffer("<channel>");
    for (String name : new String[] {"title", "link", "description"}) {
      element(body, name, result.getFirstValue("rss:" + name, false));
    }
    for (int i = 0; i < items.size(); i++) {
      PropertyBag item = (PropertyBag)items.elementAt(i);
      Vector names = item.getAttrNames(null, false);
      body.append("<item>");
      for (int j = 0; j < names.size(); j++) {
        String name = (String)names.elementAt(j);
        int colon = name.indexOf(':');
        if (colon > 0) {
          String prefix = name.substring(0, colon);
          String uri = item.getAttribute(prefix);
          uri = uri != null ? uri : context.getOrCreateItem(RestContext.INPUT).getAttribute(prefix);
          if (uri == null) {
            continue;
          }
          namespaces.put(prefix, uri);
        }
        Vector values = item.findValues(name, false);
        for (int k = 0; k < values.size(); k++) {
          element(body, name, (String)values.elementAt(k));
        }
      }
      body.append("</item>");
    }
    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"");
    for (java.util.Enumeration e = namespaces.keys(); e.hasMoreElements();) {
      String prefix = (String)e.nextElement();
      sb.append(" xmlns:").append(prefix).append("=\"").append(InfoUtil.xmlEncode((String)namespaces.get(prefix))).append("\"");
    }
    return sb.append(">").append(body).append("</channel></rss>").toString();
  }

  private static void element(StringBuffer sb, String name, String value) {
    sb.append("<").append(name).append(">").append(InfoUtil.xmlEncode(value == null ? "" : value)).append("</").append(name).append(">");
  }
}
