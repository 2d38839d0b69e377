/*
 * Splits SQL text into tokens that statement classes read in order. The static parse reads the
 * first word and passes the same parser, now positioned after that word, to the statement it
 * names; DELETE is the only word accepted. That statement then pulls tokens with nextToken and
 * expect. The read position is the parser's only changing state: position and reset let a caller
 * save it and back up to it, and slice returns the raw text between two saved positions.
 */
package MisaRix;

/**
 * Reads SQL text token by token. {@link #parse} reads a statement's first keyword and creates the
 * statement it names.
 */
public class SqlParser {
  private final String sql;
  private int pos;

  public SqlParser(String sql) {
    this.sql = sql;
  }

  public static BaseStatement parse(String sql) throws Exception {
    SqlParser parser = new SqlParser(sql);
    Token token = parser.nextToken();
    if (token.equals("DELETE")) {
      return new DeleteStatement(parser);
    }
    // For empty or blank SQL the first token is the end token, whose text is null, so the message
    // shows "(empty)" instead.
    throw parser.error(Messages.format("Unsupported statement: {0}.", token.isEnd() ? "(empty)" : token.text));
  }

  public Token nextToken() throws ODataException {
    // Skips whitespace, then returns one of these: the end token, a quoted token without its
    // quotes, a run of letters, digits and underscores, or any other single character as a symbol.
    // For example, "a_1>=2" yields a_1, >, = and 2.
    while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) {
      pos++;
    }
    if (pos >= sql.length()) {
      return new Token(null, false);
    }
    int start = pos;
    char ch = sql.charAt(pos);
    if (ch == '[' || ch == '"' || ch == '`' || ch == '\'') {
      // A '[' is closed by ']'; each of the other quote characters is closed by itself.
      char close = ch == '[' ? ']' : ch;
      StringBuilder text = new StringBuilder();
      pos++;
      while (true) {
        if (pos >= sql.length()) {
          // The position reported is that of the opening quote.
          throw error(Messages.format("Unclosed quote at position {0}.", start));
        }
        char c = sql.charAt(pos++);
        if (c == close) {
          // A doubled closing quote stands for itself.
          if (pos < sql.length() && sql.charAt(pos) == close) {
            pos++;
          } else {
            break;
          }
        }
        // This append also runs for the second character of a doubled pair, so [a]]b] gives the
        // text a]b.
        text.append(c);
      }
      return new Token(text.toString(), true);
    }
    if (Character.isLetterOrDigit(ch) || ch == '_') {
      while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_')) {
        pos++;
      }
    } else {
      pos++;
    }
    return new Token(sql.substring(start, pos), false);
  }

  public int position() {
    return pos;
  }

  /**
   * Nothing checks the value, but any position at or past the end makes nextToken return the end
   * token.
   */
  public void reset(int position) {
    this.pos = position;
  }

  /** The SQL text between two positions, trimmed. */
  public String slice(int from, int to) {
    return sql.substring(from, to).trim();
  }

  public void expect(String keyword) throws ODataException {
    // The token is consumed even when it does not match.
    Token token = nextToken();
    if (!token.equals(keyword)) {
      throw error(Messages.format("Expected {0} but found {1}.", keyword, token.isEnd() ? "the end of the statement" : token.text));
    }
  }

  public ODataException error(String message) {
    return new ODataException("SqlParser", message);
  }
}
