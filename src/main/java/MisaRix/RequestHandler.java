package MisaRix;

/**
 * Told by RestContext.notifyHandler when the request has ended.
 */
public interface RequestHandler {
  void onFinished(RestContext context);
}
