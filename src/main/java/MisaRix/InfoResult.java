package MisaRix;

import java.util.Vector;

/**
 * A script's info as rsbGetInfo gives it: its title, its attributes as columns and its inputs and
 * outputs as action parameters.
 */
public class InfoResult {
  public String title = "";
  public Vector columns = new Vector();
  public Vector parameters = new Vector();
}
