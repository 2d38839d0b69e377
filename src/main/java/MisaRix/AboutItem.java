package MisaRix;

/**
 * The "_about" item: the runtime the engine runs on.
 */
public class AboutItem extends PropertyBag {
  public AboutItem(RestContext context) {
    super("_about");
    putValue("about:java", System.getProperty("java.version"));
    putValue("about:os", System.getProperty("os.name"));
  }
}
