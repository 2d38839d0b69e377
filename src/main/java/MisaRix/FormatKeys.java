package MisaRix;

/**
 * Names of the format inputs.
 */
public class FormatKeys {
  /** "@option=value" gives OutputInfo.optionValue. */
  public static final String OPTION = "option";
}
