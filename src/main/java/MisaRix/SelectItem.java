package MisaRix;

/**
 * A selected column: its kind (null for a plain column), its name ("alias.column" or "column"), the
 * name of the formula it maps to and the constant it holds.
 */
public class SelectItem {
  public SelectItemKind kind;
  public String name;
  public String formulaName;
  public ConstantValue constant;
}
