/*
 * Tests TableColumns, which turns a statement table's select items into column metadata read from
 * a live SQLite database through JdbcColumnSource. Each test gets a fresh database file in a temp
 * directory holding orders and customers. load names the table "orders", wraps it in a
 * ColumnSource and passes the shared formulas map. The tests cover plain columns, joins with
 * aliases, formulas and constants, derived tables and a view.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableColumnsTest {
  @TempDir Path dir;
  Connection conn;
  /**
   * Passed by reference to each JdbcColumnSource, so formulas added before load are visible to it.
   */
  Map<String, NamedFormula> formulas = new HashMap<String, NamedFormula>();

  @BeforeEach
  void open() throws Exception {
    conn = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("t.db"));
    try (Statement st = conn.createStatement()) {
      st.execute("CREATE TABLE orders(id INTEGER NOT NULL, total REAL, cust INTEGER)");
      st.execute("CREATE TABLE customers(id INTEGER NOT NULL, name TEXT)");
    }
  }

  @AfterEach
  void close() throws Exception {
    conn.close();
  }

  private TableColumns load(StatementTable table) throws Exception {
    // The name is overwritten here, so every test's main table is orders whatever it set.
    table.name = "orders";
    ColumnSource source = new ColumnSource();
    source.table = table;
    return new TableColumns(source, new JdbcColumnSource(conn, formulas));
  }

  private static SelectItem col(String name) {
    SelectItem c = new SelectItem();
    c.name = name;
    return c;
  }

  private static List<String> names(List<TableColumn> columns) {
    List<String> names = new ArrayList<String>();
    // Each name is qualified with meta.table, so the checks show which table a column was resolved
    // from.
    for (TableColumn c : columns) names.add(c.meta.table + "." + c.getName());
    return names;
  }

  @Test
  void plainTable() throws Exception {
    StatementTable t = new StatementTable();
    for (String n : new String[] {"id", "total", "cust"}) t.columns.add(col(n));
    TableColumns tc = load(t);
    assertEquals(List.of("orders.id", "orders.total", "orders.cust"), names(tc.columns));
    // A column built from the select keeps its SelectItem in selected. getColumns lists every
    // column of the named table, ignoring case and without that link, and gives an empty list for
    // an unknown table.
    assertSame(t.columns.get(1), tc.columns.get(1).selected);
    assertEquals(List.of("orders.id", "orders.total", "orders.cust"), names(tc.getColumns("ORDERS")));
    assertNull(tc.getColumns("ORDERS").get(1).selected);
    // With one table, getAllColumns equals the orders columns.
    assertEquals(tc.getColumns("orders"), tc.getAllColumns());
    assertTrue(tc.getColumns("none").isEmpty());
  }

  @Test
  void joinWithAlias() throws Exception {
    StatementTable t = new StatementTable();
    // The alias key "C" serves the prefix "c.", so alias lookup ignores case. An unqualified
    // "total" resolves to the main table orders.
    t.aliases.put("C", "customers");
    TableRelation join = new TableRelation();
    join.table = "customers";
    t.relations.add(join);
    t.columns.add(col("c.name"));
    t.columns.add(col("c.id"));
    t.columns.add(col("total"));
    assertEquals(List.of("customers.name", "customers.id", "orders.total"), names(load(t).columns));

    t.columns.add(col("x"));
    // An unknown column fails the whole load with code QueryException and names the column in its
    // message.
    ODataException ex = assertThrows(ODataException.class, () -> load(t));
    assertEquals("The column [x] does not exist", ex.getMessage());
    assertEquals("QueryException", ex.getCode());
  }

  @Test
  void formulaAndConstants() throws Exception {
    SizedExpression sized = new SizedExpression();
    sized.text = "ROUND(total, 2)";
    sized.type = "decimal";
    sized.length = 12;
    sized.scale = 2;
    sized.getArguments().add(col("total"));
    formulas.put("rounded", new NamedFormula(sized));
    FormulaExpression plain = new FormulaExpression();
    plain.text = "UPPER(id)";
    plain.type = "string";
    formulas.put("upper", new NamedFormula(plain));

    StatementTable t = new StatementTable();
    String[][] specs = {{"f1", "rounded"}, {"f2", "upper"}, {"f3", "missing"}};
    for (String[] s : specs) {
      SelectItem c = col(s[0]);
      c.kind = SelectItemKind.Formula;
      c.formulaName = s[1];
      t.columns.add(c);
    }
    Object[][] consts = {{"k1", ConstantKind.Number, "1"}, {"k2", ConstantKind.Number, "1.5"}, {"k3", ConstantKind.Bool, "true"}, {"k4", null, "a"}};
    for (Object[] k : consts) {
      SelectItem c = col((String) k[0]);
      c.kind = SelectItemKind.Constant;
      c.constant = new ConstantValue();
      c.constant.kind = (ConstantKind) k[1];
      c.constant.text = (String) k[2];
      t.columns.add(c);
    }
    List<TableColumn> cs = load(t).columns;
    // Seven select items give six columns, because a formula not in the map is skipped.
    assertEquals(6, cs.size()); // the missing formula gives no column

    ColumnMetadata f1 = cs.get(0).meta;
    // A sized formula takes its length 12, scale 2 and type from the expression, is nullable, and
    // sits at ordinal 0. Its description ends with the formula text.
    assertEquals("f1 12 2 decimal true 0", f1.name + " " + f1.length + " " + f1.scale + " " + f1.type + " " + f1.nullable + " " + f1.ordinal);
    assertTrue(f1.description.endsWith("ROUND(total, 2)"));
    ColumnMetadata f2 = cs.get(1).meta;
    // A plain formula without a size gets length 2000, scale 6, not nullable, at ordinal 1.
    assertEquals("2000 6 false 1", f2.length + " " + f2.scale + " " + f2.nullable + " " + f2.ordinal);

    // Constant types follow their kind and text: Number "1" gives int, Number "1.5" gives double,
    // Bool gives bool, and no kind gives string. Constants are assigned to the main table.
    assertEquals(List.of("int", "double", "bool", "string"),
        List.of(cs.get(2).meta.type, cs.get(3).meta.type, cs.get(4).meta.type, cs.get(5).meta.type));
    assertEquals("orders", cs.get(2).meta.table);
  }

  @Test
  void underscoreInTableNameMatchesOnlyThatTable() throws Exception {
    try (Statement st = conn.createStatement()) {
      // In JDBC metadata name patterns "_" matches any single character, so "salexitem" could
      // match "sale_item". Only sale_item.id may come back.
      st.execute("CREATE TABLE sale_item(id INTEGER)");
      st.execute("CREATE TABLE salexitem(qty INTEGER)");
    }
    StatementTable t = new StatementTable();
    TableRelation join = new TableRelation();
    join.table = "sale_item";
    t.relations.add(join);
    assertEquals(List.of("sale_item.id"), names(load(t).getColumns("sale_item")));
  }

  @Test
  void derivedTableAndView() throws Exception {
    DerivedTable derived = new DerivedTable();
    // "*" in a derived table expands to every orders column and sets isDerived. Naming "cust"
    // alone keeps just that column.
    derived.columns.add(col("*"));
    TableColumns tc = load(derived);
    assertTrue(tc.isDerived);
    assertEquals(List.of("orders.id", "orders.total", "orders.cust"), names(tc.columns));

    DerivedTable picked = new DerivedTable();
    picked.columns.add(col("cust"));
    assertEquals(List.of("orders.cust"), names(load(picked).columns));

    // The view keeps the columns whose check holds: here, those that may be null.
    assertEquals(List.of("orders.total", "orders.cust"), names(load(new ViewTable()).columns));
  }
}
