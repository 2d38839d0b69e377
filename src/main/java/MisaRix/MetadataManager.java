package MisaRix;

import java.util.Hashtable;

/**
 * The engine the contexts are built on: its formatter, services, command executor, and the
 * resources table that maps an output format name to the ResponseHandler class writing it.
 */
public class MetadataManager {
  private OutputFormatter formatter = new OutputFormatter();
  private ServiceList services = new ServiceList();
  private CommandExecutor executor = null;
  private Hashtable resources = new Hashtable();

  public MetadataManager() {
  }

  /**
   * @param executor Runs the command text given to RestContext.execute(String, PropertyBag).
   */
  public MetadataManager(CommandExecutor executor) {
    this.executor = executor;
  }

  public OutputFormatter getFormatter() {
    return formatter;
  }

  public ServiceList getServices() {
    return services;
  }

  public CommandExecutor getExecutor() {
    return executor;
  }

  /**
   * The writers by format: lower-cased format name to a ResponseHandler class with a public
   * no-argument constructor (see FormatProvider.getWriter).
   */
  public Hashtable getResources() {
    return resources;
  }
}
