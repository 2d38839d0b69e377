package MisaRix;

/**
 * Builds the text of a parser message, filling the placeholders {0}, {1}... from the arguments.
 */
public class Messages {
  public static String format(String message, Object... args) {
    return java.util.regex.Pattern.compile("\\{(\\d+)\\}").matcher(message).replaceAll(m -> {
      int i = Integer.parseInt(m.group(1));
      return java.util.regex.Matcher.quoteReplacement(i < args.length ? String.valueOf(args[i]) : m.group());
    });
  }
}
