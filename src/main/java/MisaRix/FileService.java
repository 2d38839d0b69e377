package MisaRix;

/**
 * The service that RestContext.getService gives for its name; it works on the context it is given.
 */
public class FileService {
  final RestContext context;

  public FileService(RestContext context) {
    this.context = context;
  }
}
