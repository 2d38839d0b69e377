package MisaRix;

/**
 * The "_session" item: the values a script keeps for the session. It starts empty.
 */
public class SessionItem extends PropertyBag {
  public static final String NAME = "_session";

  public SessionItem(RestContext context) {
    super(NAME);
  }
}
