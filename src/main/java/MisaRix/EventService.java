package MisaRix;

/**
 * The service that RestContext.getService gives for its name.
 */
public class EventService {
  public EventService(RestContext context) {
  }
}
