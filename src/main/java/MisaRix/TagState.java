package MisaRix;

import java.util.Vector;

/**
 * A keyword tag of a script as read: its name, attributes (TagAttribute), children (TagState),
 * body text, the handler built for it, its document and the context it runs in.
 */
public class TagState {
  public String name;
  public Vector attributes = new Vector();
  public String body = "";
  public TagHandler tag = null;
  public TagDocument document;
  private final Vector children = new Vector();
  private final RestContext context;

  public TagState(String name, TagDocument document, RestContext context) {
    this.name = name;
    this.document = document;
    this.context = context;
  }

  public Vector getChildren() {
    return children;
  }

  public RestContext getContext() {
    return context;
  }
}
