package MisaRix;

/**
 * The service that RestContext.getService gives for its name.
 */
public class LanguageService {
  public LanguageService(RestContext context) {
  }
}
