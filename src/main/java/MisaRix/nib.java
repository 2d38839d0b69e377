package MisaRix;

/**
 * A relation joined to a table: the name of the joined table.
 */
public class nib {
  public String b;
}
