package MisaRix;

/**
 * Checks that a keyword is run inside an execution context.
 */
public class TagGuard {
  public static void check(RestContext context) throws TagException {
    if (context == null) {
      throw new TagException("rsb:keyword", "The keyword must be run in an execution context.", null);
    }
  }
}
