package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The item formats that RestContext.applyFormat sets from the request's @ inputs, through the
 * server started on a copy of the example folder.
 */
class ItemFormatsTest {
  @TempDir
  static Path dir;
  static ScriptServer server;

  @BeforeAll
  static void start() throws Exception {
    for (File f : new File("example").listFiles()) {
      if (!f.getName().endsWith(".db")) {
        Files.copy(f.toPath(), dir.resolve(f.getName()));
      }
    }
    server = new ScriptServer(dir.toFile());
    server.start(0);
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  static String get(String path) throws Exception {
    java.net.http.HttpRequest r = java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:" + server.getPort() + "/" + path)).build();
    java.net.http.HttpResponse<String> res = ODataServiceTest.client.send(r, java.net.http.HttpResponse.BodyHandlers.ofString());
    return res.statusCode() + " " + res.headers().firstValue("Content-Type").orElse("") + "\n" + res.body();
  }

  static String body(String response) {
    return response.substring(response.indexOf('\n') + 1);
  }

  @Test
  void jsonJsonpAndTheJsonError() throws Exception {
    String r = get("Greet.rsb?name=Ann&@json");
    assertTrue(r.startsWith("200 application/json"), r);
    JsonObject item = JsonParser.parseString(body(r)).getAsJsonArray().get(0).getAsJsonObject();
    assertEquals("Ann", item.get("name").getAsString());
    assertEquals("Hello", item.get("greeting").getAsString());
    String p = body(get("Greet.rsb?name=Ann&@jsonp=show"));
    assertTrue(p.startsWith("show([{") && p.endsWith("}]);"), p);
    r = get("Greet.rsb?@json");
    assertTrue(r.startsWith("400 "), r);
    JsonObject error = JsonParser.parseString(body(r)).getAsJsonObject().getAsJsonObject("error");
    assertEquals("The attribute name is required by Greet.rsb.", error.get("message").getAsString());
  }

  @Test
  void csvQuotesAndTsvSeparatesWithTabs() throws Exception {
    String csv = body(get("Greet.rsb?name=Doe,%20Jane&@csv"));
    assertEquals("greeting,name\r\nHello,\"Doe, Jane\"\r\n", csv);
    assertEquals("greeting\tname\r\nHello\tDoe, Jane\r\n", body(get("Greet.rsb?name=Doe,%20Jane&@tsv")));
    assertEquals(5, body(get("db.rsd/Customers?@csv")).split("\r\n").length);
  }

  @Test
  void htmlTableEncodesTheValues() throws Exception {
    String html = get("Greet.rsb?name=A%3Cb&@html");
    assertTrue(html.startsWith("200 text/html") && html.contains("<th>name</th>") && html.contains("<td>A&lt;b</td>"), html);
  }

  @Test
  void consoleSeparatesItemsWithABlankLine() throws Exception {
    String text = body(get("db.rsd/Customers?@console"));
    assertTrue(text.contains("name : Alice Archer\n") && text.contains("city : Paris\n"), text);
    assertEquals(4, text.split("\n\n").length, text);
  }

  @Test
  void rssChannelFromTheResultItem() throws Exception {
    Element rss = ResponseWritersTest.wellFormed(body(get("Greet.rsb?name=Ann&@rss")));
    assertEquals("2.0", rss.getAttribute("version"));
    assertEquals("Greet", rss.getElementsByTagName("title").item(0).getTextContent());
    assertEquals("Ann", ((Element)rss.getElementsByTagName("item").item(0)).getElementsByTagName("name").item(0).getTextContent());
  }
}
