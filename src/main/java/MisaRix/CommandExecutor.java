package MisaRix;

/**
 * Runs command text for RestContext.execute(String, PropertyBag): the engine's executor, given to
 * its MetadataManager.
 * @param commandText The command to run.
 * @param input The item holding the command's inputs.
 * @param context The context to run in, or null when the executor uses one of its own.
 */
public interface CommandExecutor {
  void execute(String commandText, PropertyBag input, RestContext context) throws ODataException;
}
