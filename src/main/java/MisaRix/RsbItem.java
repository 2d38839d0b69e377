package MisaRix;

/**
 * The "_rsb" item: the engine's own values for a script. It starts empty.
 */
public class RsbItem extends PropertyBag {
  public RsbItem(RestContext context) {
    super("_rsb");
  }
}
