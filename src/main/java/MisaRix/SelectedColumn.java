package MisaRix;

import java.util.Vector;

/**
 * Keeps the value of one named column from the first output item that holds it.
 */
public class SelectedColumn implements OutputCallback {
  public String columnName = null;
  public String value = null;

  public void onItem(PropertyBag item) throws ODataException {
    if (value != null) {
      return;
    }
    Vector names = item.getAttrNames("*", false);
    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.elementAt(i);
      if (name.equalsIgnoreCase(columnName)) {
        value = item.getFirstValue(name, false);
        return;
      }
    }
  }
}
