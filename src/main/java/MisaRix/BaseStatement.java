package MisaRix;

/**
 * A parsed SQL statement on one table, with its optional WHERE condition kept as written.
 */
public abstract class BaseStatement {
  protected String tableName;
  protected Token tableToken;
  protected String whereClause;

  /** Reads a WHERE clause when {@code where} is set; its condition runs to the end or to a ';'. */
  protected void parseClauses(SqlParser parser, boolean where) throws Exception {
    int pos = parser.position();
    if (!where || !parser.nextToken().equals("WHERE")) {
      parser.reset(pos);
      return;
    }
    int start = parser.position();
    int end = start;
    Token token = parser.nextToken();
    while (!token.isEnd() && !token.equals(";")) {
      end = parser.position();
      token = parser.nextToken();
    }
    parser.reset(end);
    if (end == start) {
      throw parser.error(Messages.format("Expected a condition after WHERE."));
    }
    this.whereClause = parser.slice(start, end);
  }

  /** Reads the optional ';' that ends the statement; anything after it is an error. */
  protected void parseSuffix(SqlParser parser) throws Exception {
    Token token = parser.nextToken();
    if (token.equals(";")) {
      token = parser.nextToken();
    }
    if (!token.isEnd()) {
      throw parser.error(Messages.format("Unexpected {0} at the end of the statement.", token.text));
    }
  }

  protected void appendWhere(StringBuilder sql, SqlWriter writer) {
    sql.append(whereClause);
  }

  protected abstract BaseStatement newInstance();

  public abstract String toSql(SqlWriter writer);
}
