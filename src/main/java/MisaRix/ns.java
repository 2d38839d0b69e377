package MisaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A table as a statement names it: its name, its aliases (alias to table name), the relations joined
 * to it and the columns selected from it.
 */
public class ns {
  public String R;
  public Hashtable<String, String> N = new Hashtable<String, String>();
  public List<nib> X = new ArrayList<nib>();
  public List<wj> P = new ArrayList<wj>();
}
