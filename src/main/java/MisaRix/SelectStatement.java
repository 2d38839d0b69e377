/*
 * Reads a SELECT column list and the table after FROM, then the clauses that follow through
 * parseClauses and parseSuffix; toSql writes them back as text with the table name quoted by the
 * writer.
 */
package MisaRix;

/**
 * A SELECT of columns from one table with an optional WHERE, as held by a DELETE ... WHERE EXISTS.
 */
public class SelectStatement extends BaseStatement {
  private String columns;

  public SelectStatement() {}

  /** Parses what follows the SELECT keyword. */
  public SelectStatement(SqlParser parser) throws Exception {
    int start = parser.position();
    int end = start;
    Token token = parser.nextToken();
    // Before each read, end takes the position after the token just read, so the column text stops
    // at the last token before FROM; for "a, b FROM t" it spans "a, b".
    while (!token.isEnd() && !token.equals("FROM")) {
      end = parser.position();
      token = parser.nextToken();
    }
    // End still at start means FROM, or the end, came first.
    if (end == start) {
      throw parser.error(Messages.format("Expected columns after SELECT."));
    }
    if (token.isEnd()) {
      throw parser.error(Messages.format("Expected FROM but statement ended prematurely."));
    }
    this.columns = parser.slice(start, end);

    token = parser.nextToken();
    if (token.isEnd()) {
      throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
    }
    this.tableToken = token;
    this.tableName = token.text;
    parseClauses(parser, true);
    parseSuffix(parser);
  }

  @Override
  protected BaseStatement newInstance() {
    return new SelectStatement();
  }

  @Override
  public String toSql(SqlWriter writer) {
    StringBuilder sql = new StringBuilder();
    // The column text is written back as it was read, unquoted.
    sql.append("SELECT ").append(columns).append(" FROM ").append(writer.quote(tableName));
    if (whereClause != null) {
      sql.append(" WHERE ");
      appendWhere(sql, writer);
    }
    return sql.toString();
  }
}
