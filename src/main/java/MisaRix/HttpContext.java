package MisaRix;

/**
 * The HTTP exchange being served: its request and its response.
 */
public class HttpContext {
  private final HttpRequest request;
  private final HttpResponse response;

  public HttpContext(HttpRequest request, HttpResponse response) {
    this.request = request;
    this.response = response;
  }

  public HttpRequest getRequest() {
    return request;
  }

  public HttpResponse getResponse() {
    return response;
  }
}
