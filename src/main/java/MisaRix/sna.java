package MisaRix;

/**
 * A source of columns: the table it reads.
 */
public class sna {
  public ns a_2;
}
