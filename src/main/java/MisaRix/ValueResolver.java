package MisaRix;

/**
 * Resolves an input's source against the request path: the source names a parameter of the path's
 * query ("/orders.rsb?status=open" gives "open" for source "status").
 */
public class ValueResolver {
  private final String path;

  public ValueResolver(String path) {
    this.path = path;
  }

  /** The decoded value of the named query parameter, or null. */
  public String resolve(String source) {
    int q = path.indexOf('?');
    if (q < 0) {
      return null;
    }
    String[] pairs = path.substring(q + 1).split("&");
    for (int i = 0; i < pairs.length; i++) {
      int eq = pairs[i].indexOf('=');
      String name = InfoUtil.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq));
      if (name.equals(source)) {
        return eq < 0 ? "" : InfoUtil.decode(pairs[i].substring(eq + 1));
      }
    }
    return null;
  }
}
