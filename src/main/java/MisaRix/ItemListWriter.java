package MisaRix;

import java.util.Vector;

/**
 * The base of the item formats that are built whole at the end: the items are kept as they come,
 * and writeEnd sends the body of the items, or of the error, with the format's Content-Type.
 */
abstract class ItemListWriter implements ResponseHandler {
  protected Vector items = new Vector();
  protected ODataException error = null;

  public void writeEntry(RestContext context, PropertyBag row) throws ODataException {
    items.add(PropertyBag.copy(row, false));
  }

  public void writeError(RestContext context, ODataException e) {
    error = e;
  }

  public void writeEnd(RestContext context) throws ODataException {
    String body = error == null ? render(context) : renderError(context, error);
    PropertyBag headers = context.lookupItem(RestContext.HTTP_HEADERS);
    if (headers != null) {
      headers.setAttr("Content-Type", contentType(context));
    }
    items = new Vector();
    error = null;
    DefaultWriter.send(context, Str.toBytes(body));
  }

  abstract String contentType(RestContext context);

  abstract String render(RestContext context) throws ODataException;

  /** An error is written as one item of its code and message, unless the format has a form of its own. */
  String renderError(RestContext context, ODataException e) throws ODataException {
    PropertyBag item = new PropertyBag();
    item.setAttr("code", e.getCode());
    item.setAttr("message", e.getMessage());
    items = new Vector();
    items.add(item);
    return render(context);
  }

  /** The attr names of the items, in the order they first appear. */
  Vector names() {
    Vector all = new Vector();
    for (int i = 0; i < items.size(); i++) {
      Vector names = ((PropertyBag)items.elementAt(i)).getAttrNames(null, false);
      for (int j = 0; j < names.size(); j++) {
        if (!all.contains(names.elementAt(j))) {
          all.add(names.elementAt(j));
        }
      }
    }
    return all;
  }

  /** The values of an item's attr, joined with ", "; empty when it has none. */
  static String value(PropertyBag item, String name) {
    Vector values = item.findValues(name, false);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; values != null && i < values.size(); i++) {
      sb.append(i > 0 ? ", " : "").append(values.elementAt(i) == null ? "" : (String)values.elementAt(i));
    }
    return sb.toString();
  }
}
