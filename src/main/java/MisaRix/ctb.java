package MisaRix;

/**
 * A constant: its kind (null for text) and its text.
 */
public class ctb {
  public rk a;
  public String b;
}
