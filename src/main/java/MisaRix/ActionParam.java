package MisaRix;

/**
 * A parameter of an action script: one of its inputs (mode "input") or outputs (mode "output").
 */
public class ActionParam {
  public String name = "";
  public String description = "";
  public String required = "false";
  public String mode = "input";
  public String defaultValue = "";
}
