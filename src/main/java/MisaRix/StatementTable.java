package MisaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A table as a statement names it: its name, its aliases (alias to table name), the relations joined
 * to it and the columns selected from it.
 */
public class StatementTable {
  public String name;
  public Hashtable<String, String> aliases = new Hashtable<String, String>();
  public List<TableRelation> relations = new ArrayList<TableRelation>();
  public List<SelectItem> columns = new ArrayList<SelectItem>();
}
