/*
 * Exercises RestContext end to end: its named item store, forks that share one registry,
 * applyFormat reading "@" attributes of the input item, execute running invocables and restoring
 * the item stack, writer choice by format resource, and lookup of functions and services.
 * newContext builds each context on one stream and makes the output writer the root data source,
 * so executed items reach that stream. Recording is a ResponseHandler that logs each call into a
 * static log, which writerByFormat checks. The static methods twice and engine are reached through
 * invokeFunction by class name.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RestContextTest {
  /**
   * The same stream is given twice, and pointing the root data source at the output writer is what
   * sends an executed item into the stream, as executeInvocable shows.
   */
  static RestContext newContext(ByteArrayOutputStream out) {
    RestContext ctx = new RestContext(new MetadataManager(), null, out, out);
    ctx.setRootDataSource(ctx.getOutputWriter());
    return ctx;
  }

  public static class Recording implements ResponseHandler {
    /**
     * Static and never cleared, so the exact string checked in writerByFormat holds only while no
     * other test writes through this handler.
     */
    static StringBuilder log = new StringBuilder();

    public void writeEntry(RestContext c, PropertyBag row) throws ODataException {
      log.append("entry:").append(row.getAttr("x")).append(";");
    }

    public void writeEnd(RestContext c) {
      log.append("end;");
    }

    public void writeError(RestContext c, ODataException e) {
      log.append("error:").append(e.getCode()).append(";");
    }
  }

  public static String twice(String a) {
    return a + a;
  }

  /**
   * Called with one user argument, it returns "engine:ab", which shows that invokeFunction fills a
   * leading ServiceEngine parameter with a non-null engine itself.
   */
  public static String engine(ServiceEngine e, String a) {
    return (e != null ? "engine:" : "") + a;
  }

  @Test
  void items() throws Exception {
    RestContext ctx = newContext(null);
    PropertyBag a = ctx.createItem("a");
    assertSame(a, ctx.lookupItem("a"));
    // A name in brackets resolves to the same item. A leading underscore is refused with code
    // rsb:create_item, and a name with a space is not found.
    assertSame(a, ctx.createItem("[a]"));
    assertEquals("rsb:create_item", assertThrows(ODataException.class, () -> ctx.createItem("_x")).getCode());
    assertNull(ctx.lookupItem("a b"));
    // Clearing "a" drops it and sets the bag's name to "", but clearing "_input" leaves that item
    // in place.
    ctx.clearItem("a");
    ctx.clearItem("_input");
    assertNull(ctx.lookupItem("a"));
    assertEquals("", a.name);
    assertNotNull(ctx.lookupItem("_input"));
    // uniqueName adds the lowest free counter: "row1" while it is free, then "row2" once row1
    // exists.
    assertEquals("row1", ctx.uniqueName("row"));
    ctx.createItem("row1");
    assertEquals("row2", ctx.uniqueName("row"));
    ctx.createItem("d").addAttrValue("x", "1");
    String dump = ctx.dumpItems();
    assertTrue(dump.contains("Item d") && dump.contains("x = 1") && dump.contains("Item _server"), dump);

    // The fork shares the parent's registry, which keys sources by lower-cased name ("Db" becomes
    // "db"). It does not share items, so "d" is not seen from the fork.
    RestContext fork = ctx.fork(null, null, null);
    ConnectedSource ds = new ConnectedSource() {
      public void write(RestContext c, PropertyBag item) {
      }
    };
    ds.name = "Db";
    fork.register(ds);
    assertSame(ds, ctx.registry.get("db"));
    ctx.unregister(ds);
    assertTrue(fork.registry.isEmpty());
    assertNull(fork.lookupItem("d"));
  }

  @Test
  void applyFormat() throws Exception {
    RestContext ctx = newContext(null);
    PropertyBag in = ctx.getOrCreateItem(RestContext.INPUT);
    // "@json" with an empty value picks json, "@xmlns:p" becomes attribute "p", and an unknown "@"
    // attribute is removed from the input.
    in.addAttrValue("@json", "");
    in.addAttrValue("@xmlns:p", "http://p.example/");
    in.addAttrValue("@unknown", "1");
    ctx.applyFormat();
    assertEquals("json", ctx.outputInfo.format);
    assertEquals("http://p.example/", in.getAttribute("p"));
    assertNull(in.findValues("@unknown", false));

    ctx = newContext(null);
    in = ctx.getOrCreateItem(RestContext.INPUT);
    in.addAttrValue("@format", "csv");
    in.addAttrValue("@xmlns:q", "http://q.example/");
    ctx.applyFormat();
    assertEquals("csv", ctx.outputInfo.format);
    assertEquals("http://q.example/", in.getAttribute("q"));

    ctx = newContext(null);
    in = ctx.getOrCreateItem(RestContext.INPUT);
    // With "@jsonp" the callback comes from the plain "jsonp" attribute. "@callback" alone falls
    // back to "jsonpResponse".
    in.addAttrValue("@jsonp", "");
    in.addAttrValue("jsonp", "cb2");
    ctx.applyFormat();
    assertEquals("jsonp", ctx.outputInfo.format);
    assertEquals("cb2", ctx.outputInfo.callback);
    ctx = newContext(null);
    ctx.getOrCreateItem(RestContext.INPUT).addAttrValue("@callback", "");
    ctx.applyFormat();
    assertEquals("jsonpResponse", ctx.outputInfo.callback);

    ctx = newContext(null);
    // A "@csv-" prefixed attribute sets the ex_non_rss flag on the output info.
    ctx.getOrCreateItem(RestContext.INPUT).addAttrValue("@csv-x", "");
    ctx.applyFormat();
    assertTrue(InfoUtil.hasFlag("ex_non_rss", ctx.outputInfo));
  }

  @Test
  void executeInvocable() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext ctx = newContext(out);
    PropertyBag item = new PropertyBag();
    item.addAttrValue("x", "a<b");
    // execute pushes the item and pops it again, so the top of the stack is the same before and
    // after. operationName comes from the handler's class name.
    PropertyBag before = ctx.peekItem();
    ctx.execute(new EmptyHandler(), item, null, null, null);
    assertSame(before, ctx.peekItem());
    assertEquals("EmptyHandler", ctx.outputInfo.operationName);
    ctx.getOutputWriter().writeEnd(ctx);
    // The default writer emits XML and escapes values, so "a<b" becomes "a&lt;b".
    assertTrue(out.toString(StandardCharsets.UTF_8).contains("<items><item><attr name=\"x\">a&lt;b</attr></item></items>"));

    Invocable failing = new Invocable() {
      public String getName() {
        return "fails";
      }

      public void execute(RequestContext c) throws DataServiceException {
        throw new DataServiceException("my_code", "failed");
      }
    };
    PropertyBag header = new PropertyBag();
    // The DataServiceException code carries over into the ODataException, and the item and header
    // are popped even when the call fails.
    assertEquals("my_code", assertThrows(ODataException.class, () -> ctx.execute(failing, item, null, header, new PropertyBag())).getCode());
    assertSame(before, ctx.peekItem());
    assertNotSame(header, ctx.peekHeader());

    ctx.getFunctionRegistry().addInvocable(failing);
    // The lookup by name ignores case ("FAILS" finds "fails"). Resolving this invocable reports
    // missingMetaInfo.
    assertThrows(ODataException.class, () -> ctx.execute("FAILS", item, null, null, null));
    assertTrue(ctx.resolveOperation("fails").missingMetaInfo);
    assertTrue(assertThrows(ODataException.class, () -> ctx.execute("nothing", item, null, null, null)).getMessage().contains("'nothing' could not be found"));
  }

  @Test
  void writerByFormat() throws Exception {
    MetadataManager mm = new MetadataManager();
    // Resources map format names to classes. "REC" selects the "rec" handler, and a class that is
    // not a handler (String) is refused with rsb:format.
    mm.getResources().put("rec", Recording.class);
    mm.getResources().put("bad", String.class);
    RestContext ctx = new RestContext(mm, null, null, null);
    ctx.setRootDataSource(ctx.getOutputWriter());
    ctx.getOrCreateItem(RestContext.INPUT).addAttrValue("@format", "REC");
    ctx.applyFormat();
    PropertyBag item = new PropertyBag();
    item.addAttrValue("x", "1");
    ctx.execute(new EmptyHandler(), item, null, null, null);
    ctx.getOutputWriter().writeError(ctx, new ODataException("c", "m"));
    ctx.getOutputWriter().writeEnd(ctx);
    assertEquals("entry:1;error:c;end;", Recording.log.toString());
    assertEquals("rsb:format", assertThrows(ODataException.class, () -> new FormatProvider(null, mm.getResources()).getWriter("bad")).getCode());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RestContext plain = newContext(out);
    plain.getOutputWriter().writeError(plain, new ODataException("c", "a&b"));
    plain.getOutputWriter().writeEnd(plain);
    // With no format resource the error goes out as an XML error element, with its message
    // escaped.
    assertTrue(out.toString(StandardCharsets.UTF_8).endsWith("<error code=\"c\">a&amp;b</error>"));
  }

  @Test
  void functionsAndServices() throws Exception {
    RestContext ctx = newContext(null);
    // atan(1) is pi/4. Function names ignore case ("Right", "capitalizeall"), and an unknown name
    // fails with rsb:function.
    assertEquals("0.7853981633974483", ((SqlFunction)ctx.getCustomFunction("atan")).evaluate(new String[] {"1"}));
    assertEquals("lo", ctx.getFunction("Right").call(null, new String[] {"hello", "2"}));
    assertEquals("Hello World", ctx.getFunction("capitalizeall").call("hello world", new String[0]));
    assertNotNull(ctx.getCustomFunction("from_unixtime"));
    assertNotNull(ctx.getCustomFunction("datefromparts"));
    assertEquals("rsb:function", assertThrows(ODataException.class, () -> ctx.getCustomFunction("nope")).getCode());
    assertThrows(ODataException.class, () -> ctx.getAggregate("atan"));

    // The class may be given fully qualified or by its simple name within the package. Three
    // arguments for one-parameter "twice" fail with rsb:invoke_function.
    assertEquals("abab", ctx.invokeFunction("MisaRix.RestContextTest", "twice", new String[] {"ab"}));
    assertEquals("engine:ab", ctx.invokeFunction("RestContextTest", "engine", new String[] {"ab"}));
    assertEquals("rsb:invoke_function", assertThrows(ODataException.class, () -> ctx.invokeFunction("RestContextTest", "twice", new String[] {"a", "b", "c"})).getCode());

    // Services are found by name, and an unknown name gives null rather than an exception.
    assertTrue(ctx.getService("log.service") instanceof LogService);
    assertTrue(ctx.getService("file.service") instanceof FileService);
    assertNull(ctx.getService("none.service"));
  }
}
