package MisaRix;

/**
 * A parsed item attribute name of the form "group:name#cardinal" (see InfoUtil.parseAttrDef).
 */
public class AttrDef {
  /** The name without its group and cardinal. */
  public String name = null;
  /** The group before the colon, or null when the name has none. */
  public String group = null;
  /** "group:name" with the cardinal ("#n" or "#*") when one is given. */
  public String fullName = null;
  /** "group:name" without any cardinal. */
  public String baseName = null;
  /** The 1-based cardinal, -1 for "#*". Only meaningful when hasCardinal is set. */
  public int cardinal = 0;
  public boolean hasCardinal = false;
  /** Set when the group or the name holds a '*'. */
  public boolean wildcard = false;
  /** Set for the "name#" form, which stands for all values of name. */
  public boolean multiValued = false;

  /** True when the stored attribute key (group:name, no cardinal) matches this definition. */
  boolean matches(String key) {
    int idx = key.indexOf(':');
    String kgroup = idx < 0 ? null : key.substring(0, idx);
    String kname = idx < 0 ? key : key.substring(idx + 1);
    if (group == null) {
      if (kgroup != null) {
        return false;
      }
    }
    else if (!InfoUtil.glob(group, kgroup == null ? "" : kgroup)) {
      return false;
    }
    return InfoUtil.glob(name, kname);
  }
}
