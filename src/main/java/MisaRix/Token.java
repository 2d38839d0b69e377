package MisaRix;

/**
 * One token of SQL text: a word, a quoted name or literal (without its quotes), a symbol, or the end.
 */
public class Token {
  /** The token's text; null at the end of the statement. */
  public final String text;
  private final boolean quoted;

  public Token(String text, boolean quoted) {
    this.text = text;
    this.quoted = quoted;
  }

  /** True when this token is the given keyword, in any case; a quoted name is never a keyword. */
  public boolean equals(String keyword) {
    return text != null && !quoted && text.equalsIgnoreCase(keyword);
  }

  public boolean isEnd() {
    return text == null;
  }
}
