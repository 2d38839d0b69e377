package MisaRix;

/**
 * A data source registered with a context under its name (see RestContext.register).
 */
public abstract class ConnectedSource implements DataSource {
  public String name;
}
