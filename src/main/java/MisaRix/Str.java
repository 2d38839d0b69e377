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

  /** The UTF-8 bytes of s. */
  public static byte[] toBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  /** Whether a file or folder exists at the path. */
  public static boolean exists(String path) {
    return !InfoUtil.isEmpty(path) && new java.io.File(path).exists();
  }

  /** The extension of a file name with its dot (".rsd"), or "" when it has none. */
  public static String getExtension(String fileName) {
    String name = new java.io.File(fileName).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  /** Splits s at each separator; trim trims the parts and drops the empty ones. */
  public static String[] split(String s, boolean trim, char separator) {
    String[] parts = StringSplitter.split(s, String.valueOf(separator), false, false);
    if (!trim) {
      return parts;
    }
    java.util.ArrayList<String> kept = new java.util.ArrayList<String>();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].trim().length() > 0) {
        kept.add(parts[i].trim());
      }
    }
    return kept.toArray(new String[0]);
  }

  /** s, or def when s is blank. */
  public static String orDefault(String s, String def) {
    return isBlank(s) ? def : s;
  }

  /** The name with each character that a file name cannot hold replaced by '_'. */
  public static String toFileName(String name) {
    return name.replaceAll("[\\\\/:*?\"<>|]", "_");
  }
}
