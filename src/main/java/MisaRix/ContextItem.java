package MisaRix;

/**
 * The "_context" item: the values a script keeps for the whole execution context. It starts
 * empty.
 */
public class ContextItem extends PropertyBag {
  public ContextItem(RestContext context) {
    super("_context");
  }
}
