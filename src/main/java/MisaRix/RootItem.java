package MisaRix;

/**
 * The root item "_": its parent is the request's _input item, so the request's inputs are read
 * through it.
 */
public class RootItem extends PropertyBag {
  public RootItem(RestContext context) {
    super(RestContext.ROOT);
    addParent(context.getOrCreateItem(RestContext.INPUT));
  }
}
