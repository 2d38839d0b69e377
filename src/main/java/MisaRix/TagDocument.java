package MisaRix;

/**
 * The script a keyword belongs to; its settings name the operation (see InfoUtil.resolveContext).
 */
public class TagDocument {
  public PropertyBag settings;

  public TagDocument(PropertyBag settings) {
    this.settings = settings;
  }
}
