package MisaRix;

/**
 * The request seen by an operation: its inputs (the context's current item), the output items it
 * writes and the paths it resolves against the folder of its data service.
 */
public abstract class RequestContext {
  protected final RestContext rest;
  private PropertyBag output = null;

  protected RequestContext(RestContext rest) {
    this.rest = rest;
  }

  public String getInput(String name) {
    return rest.peekItem().getFirstValue(name, true);
  }

  public int getInputCount(String name) throws DataServiceException {
    return rest.peekItem().getAttrCount(name);
  }

  /**
   * Returns the value at the 0-based index of a multi-valued input.
   */
  public String getInputAt(String name, int index) throws DataServiceException {
    return rest.peekItem().getAttr(name, index + 1);
  }

  public ParamSet newParams() {
    return new ParamSet();
  }

  /**
   * Resolves a script name against the folder of the current data service.
   */
  public String resolvePath(String fileName) {
    return InfoUtil.resolveScript(new SessionProxy(rest), fileName);
  }

  /**
   * Returns the output item being filled; pushOutput writes it and starts a new one.
   */
  public PropertyBag getOutput() {
    if (output == null) {
      output = new PropertyBag();
    }
    return output;
  }

  /**
   * Sets an output value; a name ending in '#' adds one more value to the attribute.
   */
  public void setOutput(String name, String value) throws DataServiceException {
    if (name.endsWith("#")) {
      getOutput().addAttrValue(name.substring(0, name.length() - 1), value);
    } else {
      getOutput().setAttr(name, value);
    }
  }

  public void pushOutput() throws DataServiceException {
    PropertyBag po = getOutput();
    output = null;
    SessionProxy.applyTemplate(rest);
    rest.writeItem(po);
  }

  /**
   * Writes one collection of the service document.
   */
  public void addCollection(String title, String fileName) throws DataServiceException {
    setOutput("odata:collection", title);
    setOutput("odata:file", fileName);
    pushOutput();
  }
}
