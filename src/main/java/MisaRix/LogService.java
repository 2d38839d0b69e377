package MisaRix;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The "log.service", and the context's logger: errors go to the java.util.logging logger
 * "MisaRix".
 */
public class LogService {
  static final Logger LOG = Logger.getLogger("MisaRix");

  public LogService(RestContext context) {
  }

  public void error(String message, Throwable ex) {
    LOG.log(Level.SEVERE, message, ex);
  }
}
