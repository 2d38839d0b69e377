package MisaRix;

/**
 * A column of an entity script, from one of its info attributes. Flags are kept as "true"/"false".
 */
public class ColumnInfo {
  public String name = "";
  public String alias = "";
  public String description = "";
  public String dataType = "string";
  public String size = "";
  public String isKey = "false";
  public String readOnly = "false";
}
