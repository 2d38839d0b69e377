package MisaRix;

/**
 * A source of columns: the table it reads.
 */
public class ColumnSource {
  public StatementTable table;
}
