package MisaRix;

/**
 * The service that RestContext.getService gives for its name.
 */
public class FileService {
  public FileService(RestContext context) {
  }
}
