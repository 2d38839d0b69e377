package MisaRix;

/**
 * The "_about" item: the values a script keeps about the engine. It starts empty.
 */
public class AboutItem extends PropertyBag {
  public AboutItem(RestContext context) {
    super("_about");
  }
}
