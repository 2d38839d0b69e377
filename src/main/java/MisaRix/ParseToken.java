package MisaRix;

/**
 * One attribute of a parsed tag: "xs:type='int'" has prefix "xs", name "type" and value "int".
 */
public class ParseToken {
  private final String prefix;
  private final String name;
  private final String value;

  public ParseToken(String prefix, String name, String value) {
    this.prefix = prefix;
    this.name = name;
    this.value = value;
  }

  /** The prefix, "" when the attribute has none. */
  public String getPrefix() {
    return prefix;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
