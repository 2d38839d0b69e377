package MisaRix;

import java.util.Vector;

/**
 * The one plain form for formats without a writer of their own: the items as simple XML,
 * &lt;items&gt;&lt;item&gt;&lt;attr name="..."&gt;value&lt;/attr&gt;...&lt;/item&gt;&lt;/items&gt;,
 * one attr element per value. An error replaces the items with &lt;error code="..."&gt;.
 */
public class PlainXmlWriter implements ResponseHandler {
  private StringBuffer items = new StringBuffer();
  private ODataException error = null;

  public void writeEntry(RestContext context, PropertyBag row) throws ODataException {
    items.append("<item>");
    Vector names = row.getAttrNames(null, false);
    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.elementAt(i);
      Vector values = row.findValues(name, false);
      for (int j = 0; values != null && j < values.size(); j++) {
        String value = (String)values.elementAt(j);
        items.append("<attr name=\"").append(InfoUtil.xmlEncode(name)).append("\"");
        if (value == null) {
          items.append("/>");
        } else {
          items.append(">").append(InfoUtil.xmlEncode(value)).append("</attr>");
        }
      }
    }
    items.append("</item>");
  }

  public void writeEnd(RestContext context) throws ODataException {
    String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    if (error == null) {
      // The total an OData $inlinecount=allpages asks for sits on the result item.
      String count = context.getResultItem().getFirstValue("odata:count", false);
      body += (count == null ? "<items>" : "<items count=\"" + InfoUtil.xmlEncode(count) + "\">") + items + "</items>";
    } else {
      body += "<error code=\"" + InfoUtil.xmlEncode(error.getCode()) + "\">" + InfoUtil.xmlEncode(error.getMessage()) + "</error>";
    }
    items = new StringBuffer();
    DefaultWriter.send(context, Str.toBytes(body));
  }

  public void writeError(RestContext context, ODataException e) {
    error = e;
  }
}
