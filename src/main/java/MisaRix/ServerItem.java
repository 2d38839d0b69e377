package MisaRix;

/**
 * The "_server" item: the URL, path info and query of the HTTP request being served, when there is
 * one.
 */
public class ServerItem extends PropertyBag {
  public static final String NAME = "_server";

  public ServerItem(RestContext context) {
    super(NAME);
    HttpContext http = RequestContextHolder.current();
    if (http != null && http.getRequest() != null) {
      HttpRequest request = http.getRequest();
      putValue("server:scripturl", request.getScriptUrl());
      putValue("server:pathinfo", request.getPathInfo());
      putValue("server:querystring", request.getQueryString());
    }
  }
}
