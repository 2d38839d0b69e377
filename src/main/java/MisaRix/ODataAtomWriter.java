package MisaRix;

import java.util.Vector;

/**
 * The OData v2 Atom forms: an entity set as a feed (templates "odata" and "atom"), one entity as its
 * entry when the FormatAsEntry flag is set, the AtomPub service document ("dsdefault"), an action's
 * result ("odata_action"), and an error as the OData error document.
 */
class ODataAtomWriter extends ItemListWriter {
  static final String DATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices";
  static final String METADATA_NAMESPACE = DATA_NAMESPACE + "/metadata";

  String contentType(RestContext context) {
    String f = context.outputInfo.format;
    return error != null || "odata_action".equals(f) ? "application/xml; charset=utf-8"
        : "dsdefault".equals(f) ? "application/atomsvc+xml; charset=utf-8" : "application/atom+xml; charset=utf-8";
  }

  String render(RestContext context) throws ODataException {
    String f = context.outputInfo.format;
    PropertyBag result = context.getResultItem();
    String base = InfoUtil.xmlEncode(InfoUtil.getScriptUrl() + "/");
    String title = result.getFirstValue("odata:title", false);
    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    if ("dsdefault".equals(f)) {
      sb.append("<service xml:base=\"").append(base).append("\" xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\"><workspace><atom:title>Default</atom:title>");
      for (int i = 0; i < items.size(); i++) {
        String c = InfoUtil.xmlEncode(((PropertyBag)items.elementAt(i)).getFirstValue("odata:collection", false));
        sb.append("<collection href=\"").append(c).append("\"><atom:title>").append(c).append("</atom:title></collection>");
      }
      return sb.append("</workspace></service>").toString();
    }
    if ("odata_action".equals(f)) {
      sb.append("<d:").append(title).append(" xmlns:d=\"" + DATA_NAMESPACE + "\" xmlns:m=\"" + METADATA_NAMESPACE + "\">");
      for (int i = 0; i < items.size(); i++) {
        properties(sb.append("<d:element>"), (PropertyBag)items.elementAt(i)).append("</d:element>");
      }
      return sb.append("</d:").append(title).append(">").toString();
    }
    String ns = " xml:base=\"" + base + "\" xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + DATA_NAMESPACE + "\" xmlns:m=\"" + METADATA_NAMESPACE + "\"";
    if (InfoUtil.hasFlag("FormatAsEntry", context.outputInfo)) {
      PropertyBag row = single(context, items);
      return row == null ? "" : entry(sb, result, base, row, ns).toString();
    }
    String t = InfoUtil.xmlEncode(title);
    sb.append("<feed").append(ns).append("><title type=\"text\">").append(t).append("</title><id>").append(base).append(t)
        .append("</id><updated>").append(InfoUtil.timestamp()).append("</updated><link rel=\"self\" title=\"").append(t)
        .append("\" href=\"").append(t).append("\"/>");
    String count = result.getFirstValue("odata:count", false);
    if (count != null) {
      sb.append("<m:count>").append(InfoUtil.xmlEncode(count)).append("</m:count>");
    }
    for (int i = 0; i < items.size(); i++) {
      entry(sb, result, base, (PropertyBag)items.elementAt(i), "");
    }
    return sb.append("</feed>").toString();
  }

  String renderError(RestContext context, ODataException e) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><m:error xmlns:m=\"" + METADATA_NAMESPACE + "\"><m:code>" + InfoUtil.xmlEncode(e.getCode())
        + "</m:code><m:message xml:lang=\"en-US\">" + InfoUtil.xmlEncode(e.getMessage()) + "</m:message></m:error>";
  }

  private static StringBuffer entry(StringBuffer sb, PropertyBag result, String base, PropertyBag row, String ns) {
    String title = result.getFirstValue("odata:title", false);
    String self = InfoUtil.xmlEncode(title + "(" + key(result, row) + ")");
    sb.append("<entry").append(ns).append("><id>").append(base).append(self).append("</id><title type=\"text\"/><updated>")
        .append(InfoUtil.timestamp()).append("</updated><author><name/></author><link rel=\"edit\" title=\"")
        .append(InfoUtil.xmlEncode(title)).append("\" href=\"").append(self).append("\"/><category term=\"")
        .append(InfoUtil.xmlEncode(result.getFirstValue("odata:schema", false) + "." + title))
        .append("\" scheme=\"" + DATA_NAMESPACE + "/scheme\"/><content type=\"application/xml\"><m:properties>");
    return properties(sb, row).append("</m:properties></content></entry>");
  }

  /** One d:NAME element per value of the item. */
  private static StringBuffer properties(StringBuffer sb, PropertyBag item) {
    Vector names = item.getAttrNames(null, false);
    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.elementAt(i);
      Vector values = item.findValues(name, false);
      for (int j = 0; j < values.size(); j++) {
        String v = (String)values.elementAt(j);
        sb.append("<d:").append(name).append(v == null ? " m:null=\"true\"/>" : ">" + InfoUtil.xmlEncode(v) + "</d:" + name + ">");
      }
    }
    return sb;
  }

  /** The row's key in the form of a resource path: its value, quoted when text; name=value pairs for several keys. */
  static String key(PropertyBag result, PropertyBag row) {
    Vector keys = result.findValues("odata:key", false);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; keys != null && i < keys.size(); i++) {
      String v = row.getFirstValue((String)keys.elementAt(i), false);
      v = v == null ? "null" : v.matches("-?\\d+(\\.\\d+)?") ? v : "'" + v.replace("'", "''") + "'";
      sb.append(i > 0 ? "," : "").append(keys.size() > 1 ? keys.elementAt(i) + "=" : "").append(v);
    }
    return sb.toString();
  }

  /**
   * The one row a request for a single entity answers; null when a change answered none, and a
   * 404 error when a read found none.
   */
  static PropertyBag single(RestContext context, Vector items) throws ODataException {
    if (items.size() == 0 && "get".equals(context.getResultItem().getFirstValue("data:httpmethod", false))) {
      HttpContext http = RequestContextHolder.current();
      if (http != null) {
        http.getResponse().setStatus(404);
      }
      throw new ODataException("rsb:dataservices", "The entity was not found.");
    }
    return items.size() == 0 ? null : (PropertyBag)items.elementAt(0);
  }
}
