package MisaRix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One input, output or data attribute of an operation's info.
 */
public class ParamInfo {
  public String name = null;
  public String description = "";
  /** Null when the parameter has no default. */
  public String defaultValue = null;
  /** The item attribute the value is taken from when none is given. */
  public String source = null;
  public String style = null;
  public String group = null;
  public String dataType = null;
  public String other = null;
  public String alias = null;
  public boolean required = false;
  /** The allowed values; null or empty allows any. */
  public Vector values = null;
  public boolean key = false;
  public String properties = null;
  public boolean readOnly = false;
  public boolean normalized = false;
  public boolean nullable = false;
  public String columnSize = null;
  public String scale = null;
  public String references = null;
  /** Attributes with the "other" prefix, by their lower-cased name. */
  public Hashtable otherAttributes = new Hashtable();
}
