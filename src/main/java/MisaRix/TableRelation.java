package MisaRix;

/**
 * A relation joined to a table: the name of the joined table.
 */
public class TableRelation {
  public String table;
}
