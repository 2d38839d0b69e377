package MisaRix;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A request context over a RestContext: gives the session and calls the built-in operations and
 * scripts for the operation it is handed to.
 */
public class ServiceEngine extends RequestContext {

  public ServiceEngine(RestContext rest) {
    super(rest);
  }

  public SessionProxy getSession() {
    return new SessionProxy(rest);
  }

  /**
   * Calls a built-in operation that fills an info result; rsbGetInfo reads the info of the script
   * named by the "name" parameter.
   */
  public void callOperation(String name, ParamSet input, InfoResult result, ParamSet output) throws DataServiceException {
    if (!"rsbGetInfo".equalsIgnoreCase(name)) {
      throw new DataServiceException("rsb:operation", "The operation '" + name + "' could not be found.");
    }
    String script = input.getParam("name");
    if (Str.isBlank(script)) {
      throw new DataServiceException("rsb:operation", "The operation rsbGetInfo requires the input 'name'.");
    }
    readInfo(resolvePath(script), result);
  }

  /**
   * Calls a built-in operation that lists files; fileListDir lists the entity scripts (.rsd) of the
   * result's directory, leaving out the data service script itself.
   */
  public void callListOperation(String name, ParamSet input, FileListResult result, ParamSet headers, ParamSet output)
      throws DataServiceException {
    if (!"fileListDir".equalsIgnoreCase(name)) {
      throw new DataServiceException("rsb:operation", "The operation '" + name + "' could not be found.");
    }
    File dir = new File(resolvePath(result.directory == null ? "" : result.directory));
    String[] names = dir.list();
    if (names == null) {
      throw new DataServiceException("rsb:operation", "The folder '" + result.directory + "' could not be listed.");
    }
    Arrays.sort(names);
    File service = new File(((DatabaseSetting)getSession().getState().databases.peek()).getFileName()).getAbsoluteFile();
    for (int i = 0; i < names.length; i++) {
      File f = new File(dir, names[i]);
      if (f.isFile() && names[i].toLowerCase().endsWith(".rsd") && !f.getAbsoluteFile().equals(service)) {
        result.files.put(names[i].substring(0, names[i].length() - 4), names[i]);
      }
    }
  }

  /**
   * Reads the info of a script without running it.
   */
  public void callForInfo(String scriptName, ParamSet input, InfoResult result) throws DataServiceException {
    readInfo(resolvePath(scriptName), result);
  }

  /**
   * Runs a script with the given parameters as its inputs; in info mode it writes the script's info
   * instead.
   */
  public void callScript(String scriptName, ParamSet input) throws DataServiceException {
    String path = resolvePath(scriptName);
    OperationInfo info = loadInfo(path, "rsb:script");
    if ("info".equals(rest.outputInfo.infoMode)) {
      info.writeResponse(rest);
      return;
    }
    PropertyBag items = new PropertyBag();
    for (Enumeration e = input.names(); e.hasMoreElements();) {
      String n = (String)e.nextElement();
      Vector values = input.getParams(n);
      // A multi-valued input (name#) takes every value of its name, any other input the first.
      for (int i = 0; i < (multiValued(info, n) ? values.size() : 1); i++) {
        items.addAttrValue(n, (String)values.elementAt(i));
      }
    }
    getSession().runScript(path, items, null, null, null);
  }

  private static boolean multiValued(OperationInfo info, String name) {
    for (int i = 0; i < info.getInputs().size(); i++) {
      if (((ParamInfo)info.getInputs().elementAt(i)).name.replace(" ", "").equals(name + "#")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Loads the info of the script at the path; a missing script is an error of the given code.
   */
  private static OperationInfo loadInfo(String path, String code) throws DataServiceException {
    if (!new File(path).isFile()) {
      throw new DataServiceException(code, "The script '" + new File(path).getName() + "' could not be found.");
    }
    OperationInfo info = new OperationInfo(new File(path).getName());
    info.loadFromPath(path);
    return info;
  }

  private static void readInfo(String path, InfoResult result) throws DataServiceException {
    OperationInfo info = loadInfo(path, "rsb:operation");
    result.title = info.title;
    for (int i = 0; i < info.attributes.size(); i++) {
      ParamInfo p = (ParamInfo)info.attributes.elementAt(i);
      ColumnInfo ci = new ColumnInfo();
      ci.name = p.name;
      ci.alias = p.alias == null ? "" : p.alias;
      ci.description = p.description == null ? "" : p.description;
      ci.dataType = p.dataType == null ? "string" : p.dataType;
      ci.size = p.columnSize == null ? "" : p.columnSize;
      ci.isKey = String.valueOf(p.key);
      ci.readOnly = String.valueOf(p.readOnly);
      result.columns.add(ci);
    }
    addParams(info.getInputs(), "input", result);
    addParams(info.getOutputs(), "output", result);
  }

  private static void addParams(java.util.Vector params, String mode, InfoResult result) {
    for (int i = 0; i < params.size(); i++) {
      ParamInfo p = (ParamInfo)params.elementAt(i);
      ActionParam ap = new ActionParam();
      ap.name = p.name;
      ap.description = p.description == null ? "" : p.description;
      ap.required = String.valueOf(p.required);
      ap.mode = mode;
      ap.defaultValue = p.defaultValue == null ? "" : p.defaultValue;
      result.parameters.add(ap);
    }
  }
}
