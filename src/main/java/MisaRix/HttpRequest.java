package MisaRix;

import com.sun.net.httpserver.HttpExchange;

/**
 * The request side of an HTTP exchange. The first segment of the path names the script; what
 * follows it is the path info.
 */
public class HttpRequest {
  private final HttpExchange exchange;

  public HttpRequest(HttpExchange exchange) {
    this.exchange = exchange;
  }

  /** The first value of the header (names compare without case), or null. */
  public String getHeader(String name) {
    return exchange.getRequestHeaders().getFirst(name);
  }

  /** The path after the script segment, "/Customers(2)" for "/db.rsd/Customers(2)"; "" when none. */
  public String getPathInfo() {
    String path = exchange.getRequestURI().getPath();
    int slash = path.indexOf('/', 1);
    return slash < 0 ? "" : path.substring(slash);
  }

  /** The raw query string, or null. */
  public String getQueryString() {
    return exchange.getRequestURI().getRawQuery();
  }

  /** The URL of the script: "http://host/db.rsd" for "/db.rsd/Customers". */
  public String getScriptUrl() {
    String path = exchange.getRequestURI().getPath();
    int slash = path.indexOf('/', 1);
    String host = getHeader("Host");
    if (host == null) {
      host = "localhost:" + exchange.getLocalAddress().getPort();
    }
    return "http://" + host + (slash < 0 ? path : path.substring(0, slash));
  }
}
