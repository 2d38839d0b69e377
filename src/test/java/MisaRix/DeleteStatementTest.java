/*
 * Parses DELETE statements with SqlParser and prints them back with SqlWriter. It checks the table
 * name, the optional WHERE clause, an EXISTS subquery, and the parser's error messages. The
 * printed form brackets the table name and upper-cases the keywords, while the WHERE text stays as
 * written.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DeleteStatementTest {
  private static String sql(String text) throws Exception {
    return SqlParser.parse(text).toSql(new SqlWriter());
  }

  @Test
  void deleteWithAndWithoutWhere() throws Exception {
    BaseStatement st = SqlParser.parse("DELETE FROM Customers WHERE id = 1");
    assertInstanceOf(DeleteStatement.class, st);
    assertEquals("Customers", st.tableName);
    assertEquals("DELETE FROM [Customers] WHERE id = 1", st.toSql(new SqlWriter()));
    assertEquals("DELETE FROM [Customers]", sql("delete from Customers"));
    // A ] inside a bracketed name is written doubled and stays doubled on output; the trailing
    // semicolon is dropped.
    assertEquals("DELETE FROM [My]]T] WHERE name = 'a b' OR x <> 2", sql("DELETE FROM [My]]T] WHERE name = 'a b' OR x <> 2;"));
  }

  @Test
  void whereExistsKeepsSubquery() throws Exception {
    // The statement after EXISTS is parsed as its own statement, with its own table name.
    DeleteStatement st = (DeleteStatement) SqlParser.parse("DELETE FROM t WHERE EXISTS SELECT * FROM u WHERE u.id = t.id");
    assertEquals("u", st.getSubquery().tableName);
    assertEquals("DELETE FROM [t] WHERE EXISTS SELECT * FROM [u] WHERE u.id = t.id", st.toSql(new SqlWriter()));
  }

  @Test
  void errors() {
    assertEquals("Expected table name but statement ended prematurely.",
        assertThrows(ODataException.class, () -> SqlParser.parse("DELETE FROM")).getMessage());
    assertEquals("Expected FROM but found Customers.",
        assertThrows(ODataException.class, () -> SqlParser.parse("DELETE Customers WHERE id = 1")).getMessage());
    assertEquals("Unexpected x at the end of the statement.",
        assertThrows(ODataException.class, () -> SqlParser.parse("DELETE FROM t x")).getMessage());
    // An incomplete subquery also makes the whole parse fail.
    assertThrows(ODataException.class, () -> SqlParser.parse("DELETE FROM t WHERE EXISTS SELECT * FROM"));
  }
}
