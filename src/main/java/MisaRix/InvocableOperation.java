package MisaRix;

/**
 * Runs an Invocable as an operation, over a ServiceEngine on the context.
 */
public class InvocableOperation implements Operation {
  private final Invocable target;

  public InvocableOperation(Invocable target) {
    this.target = target;
  }

  /**
   * An invocable describes no inputs of its own, so its info is marked as missing.
   */
  public OperationInfo prepare(RestContext context) {
    OperationInfo info = new OperationInfo(InfoUtil.getName(target));
    info.missingMetaInfo = true;
    return info;
  }

  /**
   * Errors the invocable raises keep their code; bind has nothing to bind for an invocable.
   */
  public void run(RestContext context, boolean bind) throws ODataException {
    try {
      target.execute(new ServiceEngine(context));
    } catch (ODataException ex) {
      throw ex;
    } catch (DataServiceException ex) {
      throw new ODataException(ex.getCode(), ex.getMessage());
    }
  }
}
