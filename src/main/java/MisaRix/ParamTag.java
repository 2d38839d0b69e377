package MisaRix;

import java.util.Vector;

/**
 * The input, attr and output keywords: each renders its tag, with its attributes, as info text.
 * The info keyword marks the tags it takes into its info as substituted.
 */
public class ParamTag implements TagHandler {
  public boolean substituted = false;
  private final TagState state;

  public ParamTag(TagState state) {
    this.state = state;
  }

  /**
   * Renders "&lt;input name=\"a\" .../&gt;" under the tag's local name, values XML-encoded.
   * @param context Not read: attribute values are rendered as given.
   */
  public String render(RestContext context) {
    String tag = state.name.substring(state.name.indexOf(':') + 1);
    StringBuffer sb = new StringBuffer("<").append(tag);
    Vector attrs = state.attributes;
    for (int i = 0; i < attrs.size(); i++) {
      TagAttribute a = (TagAttribute)attrs.elementAt(i);
      sb.append(' ').append(a.getName()).append("=\"").append(InfoUtil.xmlEncode(a.getValue())).append('"');
    }
    return sb.append("/>").toString();
  }
}
