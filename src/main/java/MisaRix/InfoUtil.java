package MisaRix;

/**
 * Helpers for item names, info text and the engine's small conversions.
 */
public class InfoUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
