package MisaRix;

/**
 * The "_server" item: the values a script keeps for the server. It starts empty.
 */
public class ServerItem extends PropertyBag {
  public static final String NAME = "_server";

  public ServerItem(RestContext context) {
    super(NAME);
  }
}
