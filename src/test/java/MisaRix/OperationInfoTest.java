/*
 * Tests that an operation description, given as an rsb:info markup fragment, is parsed into
 * inputs, outputs and namespace pairs. It then checks that the description binds request values,
 * writes a description of itself in several formats, and survives a round trip through a property
 * bag. Most tests start from the shared INFO fragment through parsed(). The fixed positions used
 * below (status 0, id 1, city 2) therefore follow the order of the input elements in that
 * fragment.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperationInfoTest {
  /**
   * The fragment mixes single quotes, double quotes, an unquoted value (name=city
   * source=city_global), an entity, a comma list with a space after the comma and a
   * foreign-prefixed attribute (other:hint), so one parse covers each of these syntaxes.
   */
  static final String INFO = "<rsb:info title='Orders' desc='Lists &amp; filters orders.' treatas='list'>"
      + "<input name='status' desc='The status' values='open, closed' default='open'/>"
      + "<input name=\"id\" required=\"true\" xs:type=\"int\" other:hint=\"x\"/>"
      + "<input name=city source=city_global />"
      + "<output name='o:total' desc='The total' xs:type='double'/>"
      + "<output name='note'/>"
      + "<ns prefix='o' name='http://orders.example/'/>"
      + "</rsb:info>";

  /**
   * Each call returns a fresh instance, so a test that changes one cannot affect another.
   */
  static OperationInfo parsed() {
    OperationInfo info = new OperationInfo("orders");
    info.parseText(INFO);
    return info;
  }

  /**
   * getInputs returns an untyped Vector, hence the cast; i is the position in the order the input
   * elements appear.
   */
  static ParamInfo input(OperationInfo info, int i) {
    return (ParamInfo)info.getInputs().elementAt(i);
  }

  @Test
  void parse(@TempDir Path dir) throws Exception {
    OperationInfo info = parsed();
    assertEquals("Orders", info.title);
    // The &amp; entity in desc is expected decoded to a plain ampersand.
    assertEquals("Lists & filters orders.", info.getDescription());
    // Only the three input elements count as inputs; output and ns elements go to their own lists.
    assertEquals(3, info.getInputs().size());
    ParamInfo status = input(info, 0);
    assertEquals("open", status.defaultValue);
    // "open, closed" is split on the comma with the space trimmed, giving exactly the two words.
    assertEquals(java.util.Arrays.asList("open", "closed"), status.values);
    ParamInfo id = input(info, 1);
    assertTrue(id.required);
    assertEquals("int", id.dataType);
    // An attribute with an unknown prefix is kept in otherAttributes under its local name, so
    // other:hint is found as "hint".
    assertEquals("x", id.otherAttributes.get("hint"));
    assertEquals("city_global", input(info, 2).source);
    // The output name keeps its o: prefix as written.
    assertEquals("o:total", ((ParamInfo)info.getOutputs().elementAt(0)).name);
    assertEquals(2, info.getOutputs().size());
    assertEquals("o", info.getNamespacePrefixes().elementAt(0));
    assertEquals("http://orders.example/", info.getNamespaceUris().elementAt(0));

    // The desc quote is never closed, yet the parse must still yield the input named a instead of
    // failing.
    OperationInfo broken = new OperationInfo("b");
    broken.parseText("<rsb:info title=x><input name='a' desc='open></rsb:info>");
    assertEquals("a", input(broken, 0).name);

    Path f = dir.resolve("orders.rsb");
    // The fragment is wrapped in a whole rsb:script document with an rsb:set after it, so
    // loadFromPath must find the info element inside a script file.
    Files.write(f, ("<rsb:script xmlns:rsb='urn:x'>" + INFO + "<rsb:set attr='a' value='1'/></rsb:script>").getBytes(StandardCharsets.UTF_8));
    OperationInfo loaded = new OperationInfo("orders");
    loaded.loadFromPath(f.toString());
    assertEquals(3, loaded.getInputs().size());
  }

  @Test
  void bindAndBuild() throws Exception {
    // The context has no output stream; this test only inspects items on it.
    RestContext ctx = RestContextTest.newContext(null);
    OperationInfo info = parsed();
    PropertyBag in = new PropertyBag();
    in.addAttrValue("id", "7");
    // The city input has source city_global, and the binding below is expected to take its value
    // from this JVM-wide system property named city.
    System.setProperty("city", "Oslo");
    // Expected binding: status is missing, so it takes its default "open"; id comes from the bag;
    // city comes from the system property.
    PropertyBag bound = info.buildResultItem(in, ctx);
    assertEquals("open", bound.getAttr("status"));
    assertEquals("7", bound.getAttr("id"));
    assertEquals("Oslo", bound.getAttr("city"));
    // Binding also copies title and treatas onto the context's result item as rss:title and
    // rss:treatas, and each declared prefix onto the info item.
    assertEquals("Orders", ctx.getResultItem().getAttr("rss:title"));
    assertEquals("list", ctx.getResultItem().getAttr("rss:treatas"));
    assertEquals("http://orders.example/", ctx.getInfoItem().getAttribute("o"));

    // The message names the missing required attribute and the operation name given to the
    // constructor.
    ODataException ex = assertThrows(ODataException.class, () -> info.buildResultItem(new PropertyBag(), ctx));
    assertEquals("The attribute id is required by orders.", ex.getMessage());
    PropertyBag bad = new PropertyBag();
    bad.addAttrValue("id", "1");
    bad.addAttrValue("status", "lost");
    // "lost" is not in the values list, so binding fails and the message lists the allowed values
    // joined by ", ".
    assertTrue(assertThrows(ODataException.class, () -> info.buildResultItem(bad, ctx)).getMessage().contains("The eligible values are: open, closed"));
    PropertyBag two = new PropertyBag();
    two.addAttrValue("id", "1");
    two.addAttrValue("id", "2");
    // Two values for one input are rejected, since each input takes one value.
    assertTrue(assertThrows(ODataException.class, () -> info.buildResultItem(two, ctx)).getMessage().contains("expects a single value"));

    OperationInfo zone = new OperationInfo("z");
    zone.parseText("<rsb:info><input name='zone' source='zone'/></rsb:info>");
    // No value is in the bag, so the zone input takes its value from the request path's query
    // string, percent-decoded: north%20east becomes "north east".
    ctx.outputInfo.path = "/z.rsb?zone=north%20east";
    assertEquals("north east", zone.buildResultItem(new PropertyBag(), ctx).getAttr("zone"));

    OperationInfo table = new OperationInfo("t");
    // With attr elements marked key='true', bindInputs takes the key from odata:path, so T(5)
    // gives id "5"; kind comes from the row.
    table.parseText("<rsb:info><attr name='id' key='true'/><attr name='kind' values='a,b'/></rsb:info>");
    PropertyBag odata = ctx.getResultItem();
    odata.setAttr("odata:path", "T(5)");
    PropertyBag row = new PropertyBag();
    row.addAttrValue("kind", "a");
    PropertyBag b = table.bindInputs(row, ctx);
    assertEquals("5", b.getAttr("id"));
    assertEquals("a", b.getAttr("kind"));
    // Binding a keyed path is expected to set the FormatAsEntry flag on the output info.
    assertTrue(InfoUtil.hasFlag("FormatAsEntry", ctx.outputInfo));
    // With json:postdata set, its kind "c" is checked against a,b and fails, even though the row
    // still holds "a"; this path throws DataServiceException.
    odata.setAttr("json:postdata", "{\"kind\":\"c\"}");
    DataServiceException e2 = assertThrows(DataServiceException.class, () -> table.bindInputs(row, ctx));
    assertTrue(e2.getMessage().endsWith("The eligible values are: a, b"), e2.getMessage());
  }

  @Test
  void writeRows() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = RestContextTest.newContext(out);
    parsed().writeResponse(ctx);
    // writeEnd runs before the buffer is read so the written output is complete.
    ctx.getOutputWriter().writeEnd(ctx);
    String xml = out.toString(StandardCharsets.UTF_8);
    // One summary row is expected, then one row per input; split with limit -1 keeps a trailing
    // match in the count.
    assertTrue(xml.contains("<attr name=\"info:type\">summary</attr>"), xml);
    assertEquals(3, xml.split("<attr name=\"info:type\">input</attr>", -1).length - 1);
    // Each allowed value becomes its own repeated info:value attribute, in list order.
    assertTrue(xml.contains("<attr name=\"info:value\">open</attr><attr name=\"info:value\">closed</attr>"), xml);
    assertTrue(xml.contains("<attr name=\"info:ns\">http://orders.example/</attr>"), xml);
    // The unprefixed output note is expected as o:note, taking the prefix declared by the ns
    // element.
    assertTrue(xml.contains("<attr name=\"info:name\">o:note</attr>"), xml);
    assertTrue(xml.contains("<attr name=\"info:type\">namespace</attr>"), xml);
    // Writing the description sets rss:title on the result item, as binding does.
    assertEquals("Orders", ctx.getResultItem().getAttr("rss:title"));
  }

  @Test
  void infoFormats() throws Exception {
    // Each pair is a value of outputInfo.format and a fragment that the output for that format
    // must contain.
    String[][] cases = {
        {"infocon", " Required Input Attributes "},
        {"wsdl", "<xs:element name=\"id\" type=\"xs:string\" minOccurs=\"1\"/>"},
        {"googlegadgetinfo", "<EnumValue value=\"closed\"/>"},
        {"iqy", "<Data ss:Type='String'>id</Data>"},
        {"infoxml", "<input name=\"id\" description=\"\" xs:type=\"int\" required=\"True\" />"},
        {"phoneinfo", "<option value=\"open\" selected=\"selected\">open</option>"},
    };
    for (String[] c : cases) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      RestContext ctx = RestContextTest.newContext(out);
      // The headers item is created before writing, so any header the writer sets can be read from
      // it afterwards.
      PropertyBag headers = ctx.getOrCreateItem(RestContext.HTTP_HEADERS);
      ctx.outputInfo.format = c[0];
      parsed().writeResponse(ctx);
      ctx.getOutputWriter().writeEnd(ctx);
      String text = out.toString(StandardCharsets.UTF_8);
      assertTrue(text.contains(c[1]), c[0] + ": " + text);
      if (c[0].equals("iqy")) {
        // Only this format's Content-Type header is checked.
        assertEquals("application/vnd.ms-excel", headers.getAttr("Content-Type"));
      }
      if (c[0].equals("infoxml")) {
        // In this format the decoded & in the description is escaped again as &amp;.
        assertTrue(text.contains(" description=\"Lists &amp; filters orders.\">"), text);
      }
    }
  }

  @Test
  void fillInfoParamsRoundTrip() throws Exception {
    OperationInfo info = parsed();
    PropertyBag pb = new PropertyBag();
    // fillInfoParams flattens the description into the bag; the PropertyBag constructor rebuilds
    // it, and the fields below must match input by input.
    info.fillInfoParams(pb);
    OperationInfo back = new OperationInfo(pb);
    assertEquals("Orders", back.title);
    assertEquals(3, back.getInputs().size());
    for (int i = 0; i < 3; i++) {
      ParamInfo a = input(info, i);
      ParamInfo b = input(back, i);
      assertEquals(a.name, b.name);
      assertEquals(a.defaultValue, b.defaultValue);
      assertEquals(a.required, b.required);
      assertEquals(a.source, b.source);
      assertEquals(a.dataType, b.dataType);
    }
    assertEquals(input(info, 0).values, input(back, 0).values);
    // id had no values list, so its rebuilt list is empty, not null.
    assertTrue(input(back, 1).values.isEmpty());
    PropertyBag in = new PropertyBag();
    in.addAttrValue("id", "3");
    // The rebuilt description binds inputs like a parsed one.
    assertEquals("3", back.buildResultItem(in, RestContextTest.newContext(null)).getAttr("id"));
    assertEquals(2, back.getOutputs().size());
    // Building from an empty bag fails with error code "info".
    assertEquals("info", assertThrows(DataServiceException.class, () -> new OperationInfo(new PropertyBag())).getCode());
  }
}
