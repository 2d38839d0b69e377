package MisaRix;

/**
 * The service that RestContext.getService gives for its name; it works on the context it is given.
 */
public class EventService {
  final RestContext context;

  public EventService(RestContext context) {
    this.context = context;
  }
}
