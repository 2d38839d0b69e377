/*
 * Drives the response writers the way a request does, through RestContext with the format chosen
 * from input attributes, and checks the text each writer produces. The cases are SOAP envelopes
 * and faults, an EDMX document built from table and action rows, a model file for a keyed table,
 * JSON arrays and nulls, RSS namespaces and Atom links. The helpers build a context, run an
 * Invocable that sets and pushes output rows, write any error, then end the output before
 * returning the buffered text. Most XML results are also parsed to prove they are well-formed.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;

/**
 * The writers as the engine reaches them: the format of the context's output writer picks the
 * writer, items go through RestContext.writeItem, the end and errors through the output writer.
 */
class ResponseWritersTest {
  static RestContext context(ByteArrayOutputStream out, String formatInput, String value) throws Exception {
    RestContext ctx = new RestContext(new MetadataManager(), null, out, out);
    ctx.setRootDataSource(ctx.getOutputWriter());
    ctx.pushHeader(ctx.getOrCreateItem(RestContext.HTTP_HEADERS));
    if (formatInput != null) {
      ctx.getOrCreateItem(RestContext.INPUT).addAttrValue(formatInput, value);
      ctx.applyFormat();
    }
    return ctx;
  }

  /** Runs the invocable as the operation; an error goes to the writer, then the end, as the server does. */
  static String run(RestContext ctx, ByteArrayOutputStream out, Invocable op) throws Exception {
    // Errors go to writeError, so each writer decides what replaces or follows the rows already
    // pushed.
    try {
      ctx.execute(op, new PropertyBag(), null, null, null);
    } catch (ODataException ex) {
      ctx.getOutputWriter().writeError(ctx, ex);
    }
    // writeEnd runs on both paths, so closing markup is present before the buffer is read.
    ctx.getOutputWriter().writeEnd(ctx);
    return out.toString(StandardCharsets.UTF_8);
  }

  /**
   * Wraps a lambda as an Invocable named "op"; Body exists so the lambda may throw
   * DataServiceException.
   */
  static Invocable op(Body body) {
    return new Invocable() {
      public String getName() {
        return "op";
      }

      public void execute(RequestContext context) throws DataServiceException {
        body.run(context);
      }
    };
  }

  interface Body {
    void run(RequestContext c) throws DataServiceException;
  }

  /**
   * Throws if the text is not well-formed XML; callers ignore the returned element.
   */
  static org.w3c.dom.Element wellFormed(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  static int count(String s, String part) {
    // Pattern.quote makes the part literal, and limit -1 keeps trailing empty pieces so a match at
    // the very end is counted.
    return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  void soapEnvelopeHoldsEveryItemEscaped() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = context(out, "@soap", "");
    String soap = run(ctx, out, op(c -> {
      // dc is mapped on the output item, so the dc:title Name element must carry an xmlns:dc
      // declaration.
      c.getOutput().setAttribute("dc", "http://purl.org/dc/elements/1.1/");
      c.setOutput("dc:title", "Fish & <Chips>");
      c.pushOutput();
      // Two tag# sets append two values to one name, written as one Attr with two Value elements;
      // the two pushes make two Item elements.
      c.setOutput("tag#", "a");
      c.setOutput("tag#", "b'c");
      c.setOutput("rss:link", "l");
      c.pushOutput();
    }));
    wellFormed(soap);
    assertEquals(1, count(soap, "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"), soap);
    assertTrue(soap.contains("<RSBOperationResponse xmlns='http://www.vendor.example/ns?RsbOps/v2/anonymous/'><Item>"), soap);
    assertEquals(2, count(soap, "<Item>"), soap);
    assertTrue(soap.contains("<Attr><Name xmlns:dc='http://purl.org/dc/elements/1.1/'>dc:title</Name><Value>Fish &amp; &lt;Chips&gt;</Value></Attr>"), soap);
    // An apostrophe is expected escaped as &apos;, alongside & and angle brackets above.
    assertTrue(soap.contains("<Attr><Name>tag</Name><Value>a</Value><Value>b&apos;c</Value></Attr>"), soap);
    // a prefix the item does not map gets the fixed default namespace
    assertTrue(soap.contains("<Name xmlns:rss='http://backend.userland.com/rss2'>rss:link</Name><Value>l</Value>"), soap);
    assertTrue(soap.endsWith("</RSBOperationResponse></soap:Body></soap:Envelope>"), soap);
  }

  @Test
  void soapErrorReplacesTheItemsWithAFault() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = context(out, "@soap", "");
    String soap = run(ctx, out, op(c -> {
      c.setOutput("x", "1");
      // One row is pushed before the throw, yet the output must hold only the fault, with no Item
      // or response element.
      c.pushOutput();
      throw new DataServiceException("my:code", "Bad <input>");
    }));
    wellFormed(soap);
    assertFalse(soap.contains("<Item>") || soap.contains("Response xmlns"), soap);
    // The fault string is the escaped message, then CRLF and "Code: " with the exception's code.
    assertTrue(soap.contains("<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>Bad &lt;input&gt;\r\nCode: my:code</faultstring></soap:Fault></soap:Body>"), soap);
  }

  @Test
  void edmxFromTheMetadataTemplate() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // There is no format input; the EDMX output follows from the session template set to
    // dsmetadata inside the operation.
    RestContext ctx = context(out, null, null);
    // The container name feeds both the EntityContainer name and the schema namespace: Sales gives
    // InternalSalesSchema.
    ctx.getResultItem().setAttr("odata:container", "Sales");
    String edmx = run(ctx, out, op(c -> {
      ((ServiceEngine)c).getSession().getState().template = "dsmetadata";
      c.setOutput("odata:table", "Orders");
      // Each column appends one value to four parallel repeated names, so the nth cname,
      // cdatatype, csize and iskey describe one column.
      String[][] cols = {{"id", "Integer", "", "true"}, {"placed", "datetime2", "", "false"}, {"note", "varchar", "20", "false"},
          {"paid", "bool", "", "false"}, {"memo", "text", "", "false"}};
      for (String[] col : cols) {
        c.setOutput("odata:cname#", col[0]);
        c.setOutput("odata:cdatatype#", col[1]);
        c.setOutput("odata:csize#", col[2]);
        c.setOutput("odata:iskey#", col[3]);
      }
      // odata:type marks each pushed row as a table or an action.
      c.setOutput("odata:type", "table");
      c.pushOutput();
      c.setOutput("odata:action", "Run");
      // The output-mode r is expected as a property of the RunOutput complex type, not as a
      // parameter.
      String[][] params = {{"a", "true", "input"}, {"b", "false", "input"}, {"r", "false", "output"}};
      for (String[] p : params) {
        c.setOutput("odata:pname#", p[0]);
        c.setOutput("odata:prequired#", p[1]);
        c.setOutput("odata:pmode#", p[2]);
      }
      c.setOutput("odata:type", "action");
      c.pushOutput();
    }));
    wellFormed(edmx);
    assertTrue(edmx.contains("<edmx:Edmx Version=\"1.0\"") && edmx.contains("<Schema Namespace=\"InternalSalesSchema\""), edmx);
    assertTrue(edmx.contains("<EntityType Name=\"Orders\">\r\n        <Key>\r\n          <PropertyRef Name=\"id\" />\r\n        </Key>"), edmx);
    // Expected type mapping: Integer becomes non-nullable Edm.Int32 for the key, datetime2 becomes
    // Edm.DateTime, varchar size 20 becomes MaxLength 20, bool becomes Edm.Boolean without
    // Nullable, and text becomes MaxLength Max.
    assertTrue(edmx.contains("<Property Name=\"id\" Type=\"Edm.Int32\" Nullable=\"false\"/>"), edmx);
    assertTrue(edmx.contains("<Property Name=\"placed\" Type=\"Edm.DateTime\" Nullable=\"true\"/>"), edmx);
    assertTrue(edmx.contains("<Property Name=\"note\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"20\" FixedLength=\"false\" />"), edmx);
    assertTrue(edmx.contains("<Property Name=\"paid\" Type=\"Edm.Boolean\"/>"), edmx);
    assertTrue(edmx.contains("<Property Name=\"memo\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"Max\""), edmx);
    assertTrue(edmx.contains("<ComplexType Name=\"RunOutput\"><Property Name=\"r\" Type=\"Edm.String\"/></ComplexType>"), edmx);
    // Only the container is searched below, so the parameter checks cannot match the complex
    // type's r property.
    String container = edmx.substring(edmx.indexOf("<EntityContainer Name=\"Sales\""), edmx.indexOf("</EntityContainer>"));
    assertTrue(container.contains("<EntitySet Name=\"Orders\" EntityType=\"InternalSalesSchema.Orders\" />"), edmx);
    assertTrue(container.contains("<FunctionImport Name=\"Run\" ReturnType=\"Collection(InternalSalesSchema.RunOutput)\">"), edmx);
    // Only the required parameter gets Nullable="false".
    assertTrue(container.contains("<Parameter Name=\"a\" Type=\"Edm.String\" Mode=\"In\" Nullable=\"false\" />"), edmx);
    assertTrue(container.contains("<Parameter Name=\"b\" Type=\"Edm.String\" Mode=\"In\" />") && !container.contains("\"r\""), edmx);
    assertEquals("application/xml;charset=utf-8", ctx.lookupItem(RestContext.HTTP_HEADERS).getAttr("Content-Type"));
  }

  /**
   * Pushes one table row of three columns; the key is set only when given, so null yields a table
   * with no key column.
   */
  static void table(RequestContext c, String key) throws DataServiceException {
    c.setOutput("odata:table", "Orders");
    if (key != null) {
      c.setOutput("odata:cprimaryKey", key);
    }
    c.setOutput("odata:cname#", "id");
    c.setOutput("odata:cdatatype#", "INTEGER");
    c.setOutput("odata:cname#", "placed");
    c.setOutput("odata:cdatatype#", "datetime");
    c.setOutput("odata:cname#", "note");
    c.setOutput("odata:cdatatype#", "varchar");
    c.pushOutput();
  }

  @Test
  void bdcModelOfATable() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An @format input of ect selects the model writer.
    RestContext ctx = context(out, "@format", "ect");
    // The metadata URL is expected as this link with its last segment replaced by $metadata;
    // appname gives the model name "Shop OData Schema".
    ctx.getResultItem().setAttr("odata:link", "http://host/api.rsc/Orders");
    ctx.getResultItem().setAttr("odata:appname", "Shop");
    String bdc = run(ctx, out, op(c -> table(c, "id")));
    wellFormed(bdc);
    assertTrue(bdc.contains("<Model ") && bdc.contains("Name=\"Shop OData Schema\""), bdc);
    assertTrue(bdc.contains("<Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">http://host/api.rsc/$metadata</Property>"), bdc);
    // One method per operation, each named with the lowercased table name.
    for (String m : new String[] {"Createorders", "ReadSpecificorders", "ReadAllorders", "Updateorders", "Deleteorders"}) {
      assertTrue(bdc.contains("<Method Name=\"" + m + "\""), m + " " + bdc);
    }
    assertTrue(bdc.contains("/orders(id='@id')") && bdc.contains("/orders?$top=@Limitorderss"), bdc);
    assertTrue(bdc.contains("TypeName=\"System.Nullable`1[System.Int32]\"") && !bdc.contains(">>") && bdc.contains("<NormalizeDateTime LobDateTimeMode=\"UTC\"/>"), bdc);
    assertTrue(bdc.contains("<TypeDescriptor Name=\"note\" DefaultDisplayName=\"note\" TypeName=\"System.String\""), bdc);
    // The download filename is the lowercased table name plus .ect.
    assertEquals("attachment; filename=orders.ect", ctx.lookupItem(RestContext.HTTP_HEADERS).getAttr("Content-Disposition"));
  }

  @Test
  void bdcRowWithoutKeyGivesOnlyTheError() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = context(out, "@format", "ect");
    // Without a key column the output is only an ecode and emessage pair, and the filename falls
    // back to a fixed one.
    assertEquals("rsb:ecode::GetSharePointSchema,rsb:emessage::The table must have a key column.", run(ctx, out, op(c -> table(c, null))));
    assertEquals("attachment; filename=CData.ect", ctx.lookupItem(RestContext.HTTP_HEADERS).getAttr("Content-Disposition"));
  }

  @Test
  void jsonGivesAnArrayForSeveralValuesAndNullForANullValue() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Two tag# values become a JSON array of strings, and the null value of gone# stays as a JSON
    // null.
    String json = run(context(out, "@json", ""), out, op(c -> {
      c.setOutput("tag#", "a");
      c.setOutput("tag#", "b");
      c.setOutput("gone#", null);
      c.pushOutput();
    }));
    com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
    assertTrue(o.get("gone").isJsonNull(), json);
    assertEquals("[\"a\",\"b\"]", o.get("tag").toString());
  }

  @Test
  void rssLeavesOutAPrefixNoMapDeclares() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = context(out, "@xmlns:dc", "http://purl.org/dc/elements/1.1/");
    ctx.applyFormat();
    ctx.outputInfo.format = "rss";
    String rss = run(ctx, out, op(c -> {
      c.setOutput("dc:creator", "Ann");
      c.setOutput("x:y", "gone");
      c.pushOutput();
    }));
    // The dc mapping from the input is declared on the rss element, while x:y, whose prefix has no
    // mapping, is left out of the item.
    assertTrue(rss.contains("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"), rss);
    assertTrue(rss.contains("<item><dc:creator>Ann</dc:creator></item>"), rss);
  }

  @Test
  void atomEntryQuotesATextKey() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = context(out, "@odata", "");
    // odata:title names the set in links, and odata:key picks the key column: the text key is
    // quoted and its apostrophe doubled ('O''Neil', written with &apos;), while 7 stays unquoted.
    ctx.getResultItem().setAttr("odata:title", "Tags");
    ctx.getResultItem().setAttr("odata:key", "code");
    String atom = run(ctx, out, op(c -> {
      c.setOutput("code", "O'Neil");
      c.pushOutput();
      c.setOutput("code", "7");
      c.pushOutput();
    }));
    wellFormed(atom);
    assertTrue(atom.contains("href=\"Tags(&apos;O&apos;&apos;Neil&apos;)\"") && atom.contains("href=\"Tags(7)\""), atom);
  }
}
