package MisaRix;

/**
 * Holds the HTTP exchange that the current thread serves; null outside a request.
 */
public class RequestContextHolder {
  private static final ThreadLocal current = new ThreadLocal();

  public static HttpContext current() {
    return (HttpContext)current.get();
  }

  public static void set(HttpContext context) {
    current.set(context);
  }
}
