package MisaRix;

/**
 * One attribute of a parsed tag: "xs:type='int'" has prefix "xs", name "type" and value "int".
 */
public class ParseToken extends TagAttribute {
  private final String prefix;

  public ParseToken(String prefix, String name, String value) {
    super(name, value);
    this.prefix = prefix;
  }

  /** The prefix, "" when the attribute has none. */
  public String getPrefix() {
    return prefix;
  }
}
