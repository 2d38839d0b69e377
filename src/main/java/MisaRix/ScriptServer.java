package MisaRix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The start of the program: serves a folder of scripts over HTTP. A path "X.rsd/..." goes to the
 * OData service of the service script X.rsd; a path ending in .rsd or .rsb runs that script.
 * Usage: ScriptServer folder port
 */
public class ScriptServer {
  private final File folder;
  private HttpServer server;

  public ScriptServer(File folder) {
    this.folder = folder.getAbsoluteFile();
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: ScriptServer <folder of scripts> <port>");
      System.exit(2);
    }
    ScriptServer s = new ScriptServer(new File(args[0]));
    s.start(Integer.parseInt(args[1]));
    System.out.println("Serving " + s.folder + " on http://localhost:" + s.getPort() + "/");
  }

  /**
   * Creates the SQLite file of each X.sql of the folder that has no X.db yet, then starts serving.
   */
  public void start(int port) throws IOException, SQLException {
    createDatabases();
    server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void createDatabases() throws IOException, SQLException {
    File[] files = folder.listFiles();
    if (files == null) {
      throw new IOException("The folder " + folder + " could not be read.");
    }
    for (File sql : files) {
      String n = sql.getName();
      if (!n.endsWith(".sql")) {
        continue;
      }
      File db = new File(folder, n.substring(0, n.length() - 4) + ".db");
      if (db.exists()) {
        continue;
      }
      String text = new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8);
      try (Connection conn = DbHelper.connect(db.getPath());
           Statement st = conn.createStatement()) {
        for (String stmt : text.split(";\\s*(\r?\n|$)")) {
          if (stmt.trim().length() > 0) {
            st.executeUpdate(stmt);
          }
        }
      }
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpResponse response = new HttpResponse(body);
    byte[] posted = ex.getRequestBody().readAllBytes();
    RequestContextHolder.set(new HttpContext(new HttpRequest(ex), response));
    RestContext ctx = new RestContext(new MetadataManager(), null, body, body);
    // The request path, with its query, is what an input's source is resolved against.
    ctx.outputInfo.path = ex.getRequestURI().toString();
    // The response headers the run sets are kept in the _httpheaders item.
    ctx.pushHeader(ctx.getOrCreateItem(RestContext.HTTP_HEADERS));
    // The context's output writer is the bottom data source: the items of a run end there.
    ctx.setRootDataSource(ctx.getOutputWriter());
    try {
      run(ex, ctx, response, posted);
      // A "null" template means the operation wrote the response itself.
      if (!"null".equals(SessionProxy.stateOf(ctx).template)) {
        ctx.getOutputWriter().writeEnd(ctx);
      }
    } catch (Exception e) {
      // The error is written in the form of the template the run had chosen.
      SessionProxy.applyTemplate(ctx);
      if (response.getStatus() < 400) {
        response.setStatus(e instanceof DataServiceException || e instanceof ExceptionFormatter ? 400 : 500);
      }
      body.reset();
      try {
        ODataException oe = e instanceof ODataException ? (ODataException)e
            : new ODataException(e instanceof DataServiceException ? ((DataServiceException)e).getCode() : "rsb:error", ExceptionFormatter.format(e));
        ctx.getOutputWriter().writeError(ctx, oe);
        ctx.getOutputWriter().writeEnd(ctx);
      } catch (Exception e2) {
        body.reset();
        body.write(Str.toBytes(ExceptionFormatter.format(e)));
      }
    } finally {
      RequestContextHolder.set(null);
    }
    send(ex, ctx, response, body.toByteArray());
  }

  private void run(HttpExchange ex, RestContext ctx, HttpResponse response, byte[] posted) throws Exception {
    PropertyBag input = ctx.getOrCreateItem(RestContext.INPUT);
    String query = ex.getRequestURI().getRawQuery();
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    // A form-encoded body's fields are inputs as the query's pairs are.
    String pairs = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
        ? (query == null ? "" : query + "&") + new String(posted, StandardCharsets.UTF_8) : query;
    if (pairs != null) {
      for (String pair : pairs.split("&")) {
        if (pair.length() == 0) {
          continue;
        }
        int eq = pair.indexOf('=');
        String name = InfoUtil.decode(eq < 0 ? pair : pair.substring(0, eq));
        String value = eq < 0 ? "" : InfoUtil.decode(pair.substring(eq + 1));
        input.addAttrValue(name.startsWith("$") ? "odata:" + name.substring(1) : name, value);
      }
    }
    // The result item carries the request method (which @x-http-method may override) and reads the
    // inputs through its parent.
    PropertyBag result = ctx.getResultItem();
    result.addParent(input);
    result.setAttr("data:httpmethod", ex.getRequestMethod().toLowerCase());
    if (posted.length > 0) {
      boolean json = type != null && type.toLowerCase().contains("json");
      input.setAttr(json ? "json:postdata" : "odata:postdata", new String(posted, StandardCharsets.UTF_8));
    }
    ctx.applyFormat();

    String path = ex.getRequestURI().getPath();
    path = path.startsWith("/") ? path.substring(1) : path;
    int slash = path.indexOf('/');
    String first = slash < 0 ? path : path.substring(0, slash);
    File script = new File(folder, first);
    if (!script.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath()) || !script.isFile()) {
      response.setStatus(404);
      throw new DataServiceException("rsb:script", "The script '" + first + "' could not be found.");
    }
    SessionState state = SessionProxy.stateOf(ctx);
    if (slash >= 0 && first.toLowerCase().endsWith(".rsd")) {
      // The service script's info gives the defaults of the OData service's inputs.
      OperationInfo info = new OperationInfo(first);
      info.loadFromPath(script.getPath());
      PropertyBag bound = info.buildResultItem(input, ctx);
      Vector names = bound.getAttrNames("*:*", false);
      for (int i = 0; i < names.size(); i++) {
        String n = (String)names.elementAt(i);
        if (input.findValues(n, false) == null) {
          input.putValues(n, bound.findValues(n, false));
        }
      }
      input.setAttr("odata:path", path.substring(slash + 1));
      if (query != null) {
        input.setAttr("odata:query", query);
      }
      state.databases.push(new DatabaseSetting(script.getPath(), info.title));
      // An OData request answers in Atom unless it asks for another format.
      if (ctx.outputInfo.format == null) {
        ctx.outputInfo.format = "odata";
      }
      state.template = ctx.outputInfo.format;
      ctx.execute(new ODataService(), input, null, null, null);
    } else if (slash < 0 && (first.toLowerCase().endsWith(".rsd") || first.toLowerCase().endsWith(".rsb"))) {
      state.databases.push(new DatabaseSetting(script.getPath(), null));
      ServiceEngine engine = new ServiceEngine(ctx);
      ParamSet ps = engine.newParams();
      Vector names = input.getAttrNames("*:*", false);
      for (int i = 0; i < names.size(); i++) {
        String n = (String)names.elementAt(i);
        Vector values = input.findValues(n, false);
        for (int j = 0; !n.startsWith("@") && j < values.size(); j++) {
          ps.addParam(n, (String)values.elementAt(j));
        }
      }
      engine.callScript(first, ps);
    } else {
      response.setStatus(404);
      throw new DataServiceException("rsb:script", "The path '" + path + "' names no script.");
    }
    SessionProxy.applyTemplate(ctx);
  }

  private static void send(HttpExchange ex, RestContext ctx, HttpResponse response, byte[] bytes) throws IOException {
    PropertyBag headers = ctx.lookupItem(RestContext.HTTP_HEADERS);
    Vector names = headers.getAttrNames("*:*", false);
    for (int i = 0; i < names.size(); i++) {
      String n = (String)names.elementAt(i);
      ex.getResponseHeaders().set(n, headers.getFirstValue(n, false));
    }
    ex.sendResponseHeaders(response.getStatus(), bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(bytes);
      }
    }
    ex.close();
  }
}
