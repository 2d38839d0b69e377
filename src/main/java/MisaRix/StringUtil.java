package MisaRix;

public class StringUtil {
  /** The name a function's info title gives it, the text before its first '(' or space. */
  public static String getFunctionName(CustomFunction function) {
    String info = function.getInfo();
    int start = info.indexOf("title='") + 7;
    int end = start;
    while (end < info.length() && info.charAt(end) != '(' && info.charAt(end) != ' ' && info.charAt(end) != '\'') {
      end++;
    }
    return info.substring(start, end);
  }
}
