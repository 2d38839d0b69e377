/*
 * Runs the script server end to end and checks the status and body text of real HTTP requests. The
 * example folder is copied into a temporary directory without its .db files, and one ScriptServer
 * is started there on a free port for every test in the class. Requests under db.rsd go through
 * the OData service backed by the Customers entity script; other .rsb and .rsd names run a script
 * directly. @-options such as @json, @csv, @html, @rss and @soap choose the output format. Only
 * insertUpdateDelete changes rows, and it works only on the row it adds.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Drives ODataService and the scripts with their output formats as the program joins them: the
 * server started on a copy of the example folder, plain HTTP requests sent to it.
 */
class ODataServiceTest {
  /**
   * Static, so a single directory lasts for the whole class and serves the one server.
   */
  @TempDir
  static Path dir;
  static ScriptServer server;
  static final HttpClient client = HttpClient.newHttpClient();

  @BeforeAll
  static void start() throws Exception {
    // The example folder is read from the working directory and must exist there.
    for (File f : new File("example").listFiles()) {
      if (!f.getName().endsWith(".db")) {
        Files.copy(f.toPath(), dir.resolve(f.getName()));
      }
    }
    server = new ScriptServer(dir.toFile());
    // Port 0 asks for any free port; getPort reports the port actually in use.
    server.start(0);
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /** Sends a request; returns the status and the body as "status body". */
  static String send(String method, String path, String type, String body) throws Exception {
    java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort() + "/" + path));
    // A null body sends no body, which is how GET and DELETE are sent.
    b.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
    if (type != null) {
      b.header("Content-Type", type);
    }
    java.net.http.HttpResponse<String> r = client.send(b.build(), BodyHandlers.ofString());
    // Joins status and body with one space, so tests can check prefixes such as "200 ".
    return r.statusCode() + " " + r.body();
  }

  static String get(String path) throws Exception {
    return send("GET", path, null, null);
  }

  static String entry(String name, String city) {
    // Builds an Atom entry with name and city as properties; POST and PUT take this as the body.
    // The values are inserted without escaping.
    return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
        + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><title/><content type=\"application/xml\">"
        + "<m:properties><d:name>" + name + "</d:name><d:city>" + city + "</d:city></m:properties></content></entry>";
  }

  @Test
  void serviceDocumentAndMetadata() throws Exception {
    String doc = get("db.rsd/");
    // The service document lists Customers as a collection and does not list db itself.
    assertTrue(doc.startsWith("200 <?xml") && doc.contains("<collection href=\"Customers\"><atom:title>Customers</atom:title>") && !doc.contains(">db<"), doc);
    String md = get("db.rsd/$metadata");
    assertTrue(md.startsWith("200 ") && md.contains("<EntityType Name=\"Customers\">"), md);
    // Metadata gives id as the key with type Edm.Int32, and lists the Greet script as a function
    // import.
    assertTrue(md.contains("<PropertyRef Name=\"id\" />") && md.contains("Name=\"id\" Type=\"Edm.Int32\""), md);
    assertTrue(md.contains("Name=\"balance\" Type=\"Edm.Double\"") && md.contains("<FunctionImport Name=\"Greet\""), md);
  }

  @Test
  void entitySetWithQueryOptions() throws Exception {
    String all = get("db.rsd/Customers");
    assertTrue(all.contains("Alice Archer") && all.contains("Bob Baker") && all.contains("Carol Clark") && all.contains("Dan O"), all);
    String berlin = get("db.rsd/Customers?$filter=city%20eq%20'Berlin'");
    assertTrue(berlin.contains("Alice") && berlin.contains("Carol") && !berlin.contains("Bob"), berlin);
    // Combines a greater-than, a not-equal and startswith; only Carol passes all three.
    String f = get("db.rsd/Customers?$filter=balance%20gt%2050%20and%20city%20ne%20'Paris'%20and%20startswith(name,'Ca')%20eq%20true");
    assertTrue(f.contains("Carol") && !f.contains("Alice") && !f.contains("Dan"), f);
    String sub = get("db.rsd/Customers?$filter=substringof('Dell',name)%20eq%20true");
    assertTrue(sub.contains("Dan") && !sub.contains("Alice"), sub);
    // eq null matches rows whose city is null.
    String nul = get("db.rsd/Customers?$filter=city%20eq%20null");
    assertTrue(nul.contains("Dan") && !nul.contains("Alice"), nul);
    String sel = get("db.rsd/Customers?$select=name");
    // With $select=name, the id value 2 still appears, while the city values do not.
    assertTrue(sel.contains("Bob Baker") && sel.contains(">2<") && !sel.contains("Paris"), sel);
    String top = get("db.rsd/Customers?$orderby=id%20desc&$top=1");
    assertTrue(top.contains("Dan") && !top.contains("Carol"), top);
    String skip = get("db.rsd/Customers?$orderby=id&$skip=3");
    assertTrue(skip.contains("Dan") && !skip.contains("Carol"), skip);
    String inl = get("db.rsd/Customers?$inlinecount=allpages&$top=1");
    // $inlinecount writes m:count with the total of four before the first entry, even though $top
    // keeps only one entry.
    assertTrue(inl.contains("<m:count>4</m:count><entry>") && inl.contains("<link rel=\"edit\" title=\"Customers\" href=\"Customers(1)\"/>"), inl);
    assertTrue(inl.contains("<d:name>Alice Archer</d:name>") && !inl.contains("Bob"), inl);
    // $count returns the bare number as the body and applies $filter.
    assertEquals("200 4", get("db.rsd/Customers/$count"));
    assertEquals("200 2", get("db.rsd/Customers/$count?$filter=city%20eq%20'Berlin'"));
    // a column alias counts as its column
    Path people = Files.writeString(dir.resolve("People.rsd"), Files.readString(dir.resolve("Customers.rsd")).replace("name=\"city\"", "name=\"city\" alias=\"town\""));
    try {
      assertEquals("200 2", get("db.rsd/People/$count?$filter=town%20eq%20'Berlin'"));
    } finally {
      // Deletes the copy even if the assertion fails, so the other tests do not see an extra
      // entity set.
      Files.delete(people);
    }
  }

  @Test
  void oneEntityAndItsColumn() throws Exception {
    String one = get("db.rsd/Customers(2)");
    // A single entity comes back as an entry carrying an xml:base attribute.
    assertTrue(one.startsWith("200 <?xml version=\"1.0\" encoding=\"utf-8\"?><entry xml:base=") && one.contains("<d:name>Bob Baker</d:name>"), one);
    String col = get("db.rsd/Customers(2)/name");
    assertTrue(col.startsWith("200 ") && col.contains("m:type=\"Edm.String\">Bob Baker</d:name>"), col);
    // $value returns the column's raw text with no XML around it.
    assertEquals("200 Bob Baker", get("db.rsd/Customers(2)/name/$value"));
    // An unknown key gives a 404.
    assertTrue(get("db.rsd/Customers(99)/name").startsWith("404"));
  }

  @Test
  void insertUpdateDelete() throws Exception {
    assertTrue(send("POST", "db.rsd/Customers", "application/atom+xml", entry("Eve Evans", "Rome")).startsWith("200"));
    String added = get("db.rsd/Customers?$filter=name%20eq%20'Eve%20Evans'");
    assertTrue(added.contains("Rome"), added);
    // works on the added row only, so the other tests see the example rows in any order
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<d:id>(\\d+)<").matcher(added);
    assertTrue(m.find(), added);
    String one = "db.rsd/Customers(" + m.group(1) + ")";
    assertTrue(send("PUT", one, "application/atom+xml", entry("Eve Cole", "Oslo")).startsWith("200"));
    String updated = get(one);
    assertTrue(updated.contains("Eve Cole") && updated.contains("Oslo"), updated);
    // A text PUT with quotes and angle brackets comes back raw from $value, unchanged as a JSON
    // string, and escaped in the Atom form.
    assertTrue(send("PUT", one + "/name/$value", "text/plain", "Eve \"Bo\" <Dell>").startsWith("200"));
    assertEquals("200 Eve \"Bo\" <Dell>", get(one + "/name/$value"));
    assertEquals("Eve \"Bo\" <Dell>", json(get(one + "/name?$format=json")).get("value").getAsString());
    assertTrue(get(one + "/name").contains(">Eve &quot;Bo&quot; &lt;Dell&gt;</d:name>"));
    assertTrue(send("DELETE", one, null, null).startsWith("200"));
    // After DELETE, the row's column gives a 404.
    assertTrue(get(one + "/name").startsWith("404"));
  }

  @Test
  void actionRunsOnPostOnly() throws Exception {
    String out = send("POST", "db.rsd/Greet", "application/json", "{\"name\":\"Ann\",\"greeting\":\"Hi\"}");
    // The action's result is wrapped in d:element inside d:Greet, with its properties in name
    // order.
    assertTrue(out.startsWith("200 ") && out.contains("<d:element><d:greeting>Hi</d:greeting><d:name>Ann</d:name></d:element></d:Greet>"), out);
    String bad = send("POST", "db.rsd/Greet", "application/json", "{\"name\":\"Ann\",\"greeting\":\"Yo\"}");
    // The greeting Yo is not among the allowed values, so the request is rejected with a 400.
    assertTrue(bad.startsWith("400 ") && bad.contains("eligible values"), bad);
    String g = get("db.rsd/Greet");
    // Greet runs only on POST; a GET gives a 400 that mentions the POST request.
    assertTrue(g.startsWith("400 ") && g.contains("POST request"), g);
  }

  @Test
  void formPostFieldsAreInputs() throws Exception {
    // Form-encoded fields become script inputs, and leaving out the required name gives an error.
    String out = send("POST", "Greet.rsb?@phone", "application/x-www-form-urlencoded", "name=Ann&greeting=Hi");
    assertTrue(out.startsWith("200 ") && out.contains("Ann") && out.contains("Hi"), out);
    assertTrue(send("POST", "Greet.rsb?@phone", "application/x-www-form-urlencoded", "greeting=Hi").contains("The attribute name is required"));
  }

  @Test
  void repeatedNameGivesAMultiValuedInputAllItsValues() throws Exception {
    String out = get("Table.rsb?@json&odata:cname=id&odata:cname=name");
    // A repeated name given to a multi-valued input yields a JSON array, while Greet keeps only
    // the first value, A.
    assertTrue(out.contains("\"odata:cname\":[\"id\",\"name\"]"), out);
    out = get("Greet.rsb?name=A&name=B&@json");
    assertTrue(out.contains("\"name\":\"A\""), out);
  }

  @Test
  void errors() throws Exception {
    assertTrue(get("db.rsd/Customers?$format=xml").contains("Invalid $format"));
    assertTrue(get("db.rsd/Customers?$filter=id%20like%201").contains("Unsupported operator: like"));
    assertTrue(get("db.rsd/Customers?$orderby=nope").contains("Unsupported $orderby"));
    assertTrue(get("db.rsd/Customers?$filter=name%20eq%20'Bob").contains("Unbalanced quotes"));
    assertTrue(get("db.rsd/Customers?$select='name").contains("Unbalanced quotes"));
    // Error messages are escaped as XML, with apostrophes written as &apos;.
    assertTrue(get("db.rsd/Customers?$select=name,nope").contains("Unknown column &apos;nope&apos; in $select."));
    assertTrue(get("db.rsd/Customers?$filter=nope%20eq%201").contains("Unknown column &apos;nope&apos; in $filter."));
    String nobody = get("db.rsd/Nobody");
    // An undefined entity set gives a 400 with an m:error document.
    assertTrue(nobody.startsWith("400 ") && nobody.contains("<m:error ") && nobody.contains("not defined.</m:message>"), nobody);
  }

  @Test
  void jsonForms() throws Exception {
    JsonObject doc = json(get("db.rsd/?$format=json"));
    // The JSON service document lists each entity set as a name and a url.
    assertEquals("{\"name\":\"Customers\",\"url\":\"Customers\"}", doc.getAsJsonArray("value").get(0).toString());
    assertEquals(4, json(get("db.rsd/Customers?$format=json")).getAsJsonArray("value").size());
    JsonObject bob = json(get("db.rsd/Customers(2)?$format=json"));
    assertEquals("Bob Baker", bob.get("name").getAsString());
    // For a single entity, odata.metadata points at the metadata document with an @Element
    // fragment.
    assertTrue(bob.get("odata.metadata").getAsString().endsWith("/db.rsd/$metadata#Customers/@Element"));
    String act = send("POST", "db.rsd/Greet?$format=json", "application/json", "{\"name\":\"Ann\"}");
    // The greeting input is left out, so the script returns its default greeting, Hello.
    assertEquals("{\"greeting\":\"Hello\",\"name\":\"Ann\"}", json(act).getAsJsonArray("value").get(0).toString());
    String error = get("db.rsd/Nobody?$format=json");
    assertTrue(error.startsWith("400 "), error);
    // JSON errors nest the message under odata.error, then message, then value.
    assertEquals("The entity to be executed is not defined.", json(error).getAsJsonObject("odata.error").getAsJsonObject("message").get("value").getAsString());
  }

  static JsonObject json(String response) {
    assertTrue(response.startsWith("200 ") || response.startsWith("400 "), response);
    // Strips the four-character "200 " or "400 " prefix before parsing.
    return JsonParser.parseString(response.substring(4)).getAsJsonObject();
  }

  @Test
  void entitySetsAsRssAndTheEntityScriptsRows() throws Exception {
    // @rss on the service document gives RSS 2.0 with one item per customer.
    Element rss = ResponseWritersTest.wellFormed(get("db.rsd/?@rss").substring(4));
    assertEquals("2.0", rss.getAttribute("version"));
    assertEquals(4, rss.getElementsByTagName("item").getLength());
    String rows = get("Customers.rsd");
    assertTrue(rows.contains("Alice Archer") && rows.contains("Dan O"), rows);
    assertEquals(4, ResponseWritersTest.count(rows, "<item>"));
  }

  @Test
  void metadataErrorLeavesNoDocument() throws Exception {
    // An operation that cannot be found while building metadata gives a 400 with an empty body.
    assertEquals("400 ", get("db.rsd/$metadata?ds:operation=Nope.rsb&ds:name=Nope"));
  }

  @Test
  void entityScriptInfoForms() throws Exception {
    String xml = get("Customers.rsd?@infoxml");
    // @infoxml lists each column with its description, its xs:type and a key flag.
    assertTrue(xml.startsWith("200 <info ") && xml.contains("<attr name=\"id\" description=\"The customer number.\" xs:type=\"int\" key=\"true\" />"), xml);
    String wsdl = get("Customers.rsd?@wsdl");
    assertTrue(wsdl.startsWith("200 ") && wsdl.contains("<wsdl:operation name=\"Customers\">"), wsdl);
    String soap = get("Customers.rsd?@soap");
    assertTrue(soap.startsWith("200 ") && soap.contains("<soap:Body><CustomersResponse "), soap);
  }

  /** Sends a GET; returns the status, the Content-Type and, on the next line, the body. */
  static String typed(String path) throws Exception {
    java.net.http.HttpRequest r = java.net.http.HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort() + "/" + path)).build();
    java.net.http.HttpResponse<String> res = client.send(r, BodyHandlers.ofString());
    // A response without a Content-Type header gives an empty string in its place.
    return res.statusCode() + " " + res.headers().firstValue("Content-Type").orElse("") + "\n" + res.body();
  }

  static String body(String response) {
    // Returns everything after the first newline, which is the body written by typed.
    return response.substring(response.indexOf('\n') + 1);
  }

  @Test
  void jsonJsonpAndTheJsonError() throws Exception {
    String r = typed("Greet.rsb?name=Ann&@json");
    assertTrue(r.startsWith("200 application/json"), r);
    JsonObject item = JsonParser.parseString(body(r)).getAsJsonArray().get(0).getAsJsonObject();
    assertEquals("Ann", item.get("name").getAsString());
    assertEquals("Hello", item.get("greeting").getAsString());
    String p = body(typed("Greet.rsb?name=Ann&@jsonp=show"));
    // @jsonp wraps the JSON array in a call to the named function, followed by a semicolon.
    assertTrue(p.startsWith("show([{") && p.endsWith("}]);"), p);
    r = typed("Greet.rsb?@json");
    assertTrue(r.startsWith("400 "), r);
    JsonObject error = JsonParser.parseString(body(r)).getAsJsonObject().getAsJsonObject("error");
    assertEquals("The attribute name is required by Greet.rsb.", error.get("message").getAsString());
  }

  @Test
  void csvQuotesAndTsvSeparatesWithTabs() throws Exception {
    String csv = body(typed("Greet.rsb?name=Doe,%20Jane&@csv"));
    // CSV quotes a field that contains the separator and ends each line with CRLF. TSV separates
    // with tabs and leaves the same field unquoted.
    assertEquals("greeting,name\r\nHello,\"Doe, Jane\"\r\n", csv);
    assertEquals("greeting\tname\r\nHello\tDoe, Jane\r\n", body(typed("Greet.rsb?name=Doe,%20Jane&@tsv")));
    // One header line plus four customer rows.
    assertEquals(5, body(typed("db.rsd/Customers?@csv")).split("\r\n").length);
  }

  @Test
  void htmlTableEncodesTheValues() throws Exception {
    String html = typed("Greet.rsb?name=A%3Cb&@html");
    // Values in table cells are HTML-escaped.
    assertTrue(html.startsWith("200 text/html") && html.contains("<th>name</th>") && html.contains("<td>A&lt;b</td>"), html);
  }

  @Test
  void consoleSeparatesItemsWithABlankLine() throws Exception {
    String text = body(typed("db.rsd/Customers?@console"));
    assertTrue(text.contains("name : Alice Archer\n") && text.contains("city : Paris\n"), text);
    // Items separated by blank lines split into four chunks, one per customer.
    assertEquals(4, text.split("\n\n").length, text);
  }

  @Test
  void rssChannelFromTheResultItem() throws Exception {
    Element rss = ResponseWritersTest.wellFormed(body(typed("Greet.rsb?name=Ann&@rss")));
    assertEquals("2.0", rss.getAttribute("version"));
    // The channel title is the script name, and each item carries the result row's fields.
    assertEquals("Greet", rss.getElementsByTagName("title").item(0).getTextContent());
    assertEquals("Ann", ((Element)rss.getElementsByTagName("item").item(0)).getElementsByTagName("name").item(0).getTextContent());
  }
}
