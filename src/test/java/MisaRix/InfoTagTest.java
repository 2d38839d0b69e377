/*
 * Builds an rsb:info tag tree by hand and checks how InfoTag reads it. The attributes and
 * rsb:input or rsb:output children become an OperationInfo, and writing the tag outputs its body.
 * param attaches a ParamTag to each parameter child; the rsb:set child is counted as neither input
 * nor output. An unknown attribute, or a state with no document or context, raises TagException.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class InfoTagTest {
  static TagState param(TagState parent, String name, String... attrs) {
    // The child shares the parent's document and context, and attrs holds alternating attribute
    // names and values.
    TagState child = new TagState(name, parent.document, parent.getContext());
    for (int i = 0; i < attrs.length; i += 2) {
      child.attributes.add(new TagAttribute(attrs[i], attrs[i + 1]));
    }
    child.tag = new ParamTag(child);
    parent.getChildren().add(child);
    return child;
  }

  @Test
  void buildsInfoFromAttributesAndParams() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = RestContextTest.newContext(out);
    TagState state = new TagState("rsb:info", new TagDocument(new PropertyBag()), ctx);
    state.attributes.add(new TagAttribute("desc", "Finds <orders>"));
    state.attributes.add(new TagAttribute("title", "Orders"));
    state.body = "<p>body</p>";
    // "required" "true" becomes a required input.
    param(state, "rsb:input", "name", "id", "required", "true");
    TagState out2 = param(state, "rsb:output", "name", "total", "desc", "a < b");
    TagState other = new TagState("rsb:set", state.document, ctx);
    // A child that is not a parameter, which counts as neither input nor output.
    state.getChildren().add(other);

    InfoTag tag = new InfoTag(state);
    OperationInfo info = tag.getMessage();
    assertEquals("Orders", info.title);
    // The description keeps its angle brackets as plain text.
    assertEquals("Finds <orders>", info.getDescription());
    assertEquals(1, info.getInputs().size());
    assertTrue(((ParamInfo)info.getInputs().elementAt(0)).required);
    assertEquals("a < b", ((ParamInfo)info.getOutputs().elementAt(0)).description);
    // Building the info marks each parameter tag as substituted.
    assertTrue(((ParamTag)out2.tag).substituted);

    tag.writeTo(ctx);
    // writeTo writes the body text exactly as stored.
    assertEquals("<p>body</p>", out.toString(StandardCharsets.UTF_8));
  }

  @Test
  void unknownAttributeAndMissingContext() {
    TagState state = new TagState("rsb:info", new TagDocument(null), RestContextTest.newContext(null));
    state.attributes.add(new TagAttribute("color", "red"));
    TagException ex = assertThrows(TagException.class, () -> new InfoTag(state));
    assertEquals("rsb:info", ex.getCode());
    // The exception keeps the tag state it came from.
    assertSame(state, ex.state);
    assertEquals("Attribute color is not recognized by Info keyword.", ex.getMessage());
    assertThrows(TagException.class, () -> new InfoTag(new TagState("rsb:info", null, null)));
  }
}
