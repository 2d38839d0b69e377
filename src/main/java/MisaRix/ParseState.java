package MisaRix;

import java.util.Vector;

/**
 * The parser's state while a handler reads a tag: the tag's attributes as ParseTokens.
 */
public class ParseState {
  public Vector attributes = new Vector();
}
