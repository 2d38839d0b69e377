package MisaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A table as a statement names it: its name, its aliases (alias to table name), the relations joined
 * to it and the columns selected from it.
 */
public class StatementTable {
  public String R;
  public Hashtable<String, String> N = new Hashtable<String, String>();
  public List<TableRelation> X = new ArrayList<TableRelation>();
  public List<SelectItem> P = new ArrayList<SelectItem>();
}
