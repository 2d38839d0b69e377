package MisaRix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named values passed to an operation or a script called by name; a name may hold several values.
 */
public class ParamSet {
  private final Hashtable values = new Hashtable();

  public void setParam(String name, String value) {
    values.remove(name);
    addParam(name, value);
  }

  /**
   * Adds one more value to the parameter.
   */
  public void addParam(String name, String value) {
    if (value != null) {
      if (!values.containsKey(name)) {
        values.put(name, new Vector());
      }
      ((Vector)values.get(name)).addElement(value);
    }
  }

  public String getParam(String name) {
    Vector v = (Vector)values.get(name);
    return v == null ? null : (String)v.firstElement();
  }

  /**
   * Returns every value of the parameter, in the order they were added.
   */
  public Vector getParams(String name) {
    return (Vector)values.get(name);
  }

  public Enumeration names() {
    return values.keys();
  }
}
