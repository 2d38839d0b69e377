/*
 * Parses and renders a SQL DELETE. The parsing constructor reads FROM and the table name. It then
 * either takes WHERE EXISTS as a nested SelectStatement, or rewinds and passes the rest to the
 * shared clause and suffix parsers. toSql rebuilds the text with the writer's quoting and uses the
 * subquery instead of any plain WHERE clause.
 */
package MisaRix;

public class DeleteStatement extends BaseStatement
{
  private SelectStatement subquery;

  public DeleteStatement() {}

  public DeleteStatement(SqlParser parser)
          throws Exception
  {
    parseFrom(parser);

    int pos = parser.position();
    Token token = parser.nextToken();

    if ( token.equals("WHERE") && parser.nextToken().equals("EXISTS") ) {
      parser.expect("SELECT");
      this.subquery = new SelectStatement(parser);
    } else {
      // Rewinding to the saved position restores any consumed WHERE and the token after it, so
      // parseClauses reads the clause from its start.
      parser.reset(pos);
      parseClauses(parser, true);
      parseSuffix(parser);
    }
  }

  @Override
  protected BaseStatement newInstance()
  {
    return new DeleteStatement();
  }

  @Override
  public String toSql(SqlWriter writer)
  {
    StringBuilder sql = new StringBuilder();

    sql.append("DELETE FROM ").append(writer.quote(tableName));
    if (subquery != null)
    {
      sql.append(" WHERE EXISTS ").append(subquery.toSql(writer));
    }
    else
    {
      if (whereClause != null)
      {
        sql.append(" WHERE ");
        appendWhere(sql, writer);
      }
    }
    return sql.toString();
  }

  public void parseFrom(SqlParser parser)
          throws Exception
  {
    parser.expect("FROM");

    Token token = parser.nextToken();

    if (token.isEnd()) {
      throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
    }

    this.tableToken = token;
    this.tableName = token.text;
  }

  public SelectStatement getSubquery() {
    return this.subquery;
  }
}
