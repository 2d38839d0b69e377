package MisaRix;

import java.util.Vector;

/**
 * Keeps the first value of the first output item, as a count query gives it.
 */
public class OutputBuffer implements OutputCallback {
  public String result = null;

  public void onItem(PropertyBag item) throws ODataException {
    if (result == null) {
      Vector names = item.getAttrNames("*", false);
      if (names.size() > 0) {
        result = item.getFirstValue((String)names.elementAt(0), false);
      }
    }
  }
}
