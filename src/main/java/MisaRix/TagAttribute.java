/*
 * Holds one attribute's name and value, both fixed when the attribute is created.
 */
package MisaRix;

/**
 * One attribute of a keyword tag.
 */
public class TagAttribute {
  private final String name;
  private final String value;

  public TagAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
