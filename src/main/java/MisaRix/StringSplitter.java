package MisaRix;

import java.util.ArrayList;

/**
 * Splitting text at a separator, and text to bytes.
 */
public class StringSplitter {
  /**
   * Splits s at each occurrence of the separator. skipEmpty drops empty parts; firstOnly splits at
   * the first occurrence only, so the second part keeps any later separators.
   */
  public static String[] split(String s, String separator, boolean skipEmpty, boolean firstOnly) {
    ArrayList<String> parts = new ArrayList<String>();
    int start = 0;
    while (true) {
      int at = s.indexOf(separator, start);
      if (at < 0 || (firstOnly && parts.size() == 1)) {
        at = s.length();
      }
      String part = s.substring(start, at);
      if (!skipEmpty || part.length() > 0) {
        parts.add(part);
      }
      if (at >= s.length()) {
        break;
      }
      start = at + separator.length();
    }
    return parts.toArray(new String[0]);
  }
}
