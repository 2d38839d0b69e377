package MisaRix;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named values passed to an operation or a script called by name.
 */
public class ParamSet {
  private final Hashtable values = new Hashtable();

  public void setParam(String name, String value) {
    if (value == null) {
      values.remove(name);
    } else {
      values.put(name, value);
    }
  }

  public String getParam(String name) {
    return (String)values.get(name);
  }

  public Enumeration names() {
    return values.keys();
  }
}
