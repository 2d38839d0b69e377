package MisaRix;

public class NumberParser {
  /** Parses text as a double into result[0]; false when it is no number. */
  public static boolean tryParse(String text, double[] result) {
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException ex) {
      return false;
    }
  }

  public static void reportInvalid(String function, String value) throws ODataException {
    throw ErrorFactory.create(function, "The value '{0}' is not a valid number for {1}.", value, function);
  }
}
