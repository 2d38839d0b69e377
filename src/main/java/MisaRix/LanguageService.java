package MisaRix;

/**
 * The service that RestContext.getService gives for its name; it works on the context it is given.
 */
public class LanguageService {
  final RestContext context;

  public LanguageService(RestContext context) {
    this.context = context;
  }
}
