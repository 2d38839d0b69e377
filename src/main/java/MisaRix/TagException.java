package MisaRix;

/**
 * An error of a keyword, with the state of the tag that raised it.
 */
public class TagException extends ODataException {
  public final TagState state;

  public TagException(String code, String message, TagState state) {
    super(code, message);
    this.state = state;
  }
}
