package MisaRix;

/**
 * Text helpers: parsing with defaults and blank checks.
 */
public class Str {
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static boolean toBoolean(String s, boolean def) {
    if (isBlank(s)) {
      return def;
    }
    s = s.trim();
    return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
  }

  public static int toInt(String s, int def) {
    return (int) toLong(s, def);
  }

  public static long toLong(String s, long def) {
    try {
      return Long.parseLong(s.trim());
    } catch (RuntimeException ex) {
      return def;
    }
  }
}
