package MisaRix;

/**
 * Builds the text of a parser message, filling the placeholders {0}, {1}... from the arguments.
 */
public class Messages {
  public static String format(String message, Object... args) {
    for (int i = 0; i < args.length; i++) {
      message = message.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return message;
  }
}
