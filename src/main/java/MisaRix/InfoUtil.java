package MisaRix;

/**
 * Helpers for item names, info text and the engine's small conversions.
 */
public class InfoUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * The item name as the context keys it: trimmed, without surrounding brackets ("[a]" is "a").
   * Empty names and names holding white space or any of : # * [ ] are refused.
   */
  public static String normalizeItemName(String name) throws ODataException {
    String n = name == null ? "" : name.trim();
    if (n.length() > 1 && n.charAt(0) == '[' && n.charAt(n.length() - 1) == ']') {
      n = n.substring(1, n.length() - 1).trim();
    }
    boolean ok = n.length() > 0;
    for (int i = 0; ok && i < n.length(); i++) {
      ok = !Character.isWhitespace(n.charAt(i)) && ":#*[]".indexOf(n.charAt(i)) < 0;
    }
    if (!ok) {
      throw new ODataException("rsb:item_name", "The item name '" + name + "' is not valid.");
    }
    return n;
  }

  /** The registry key of a name: lower-cased; "" for null. */
  public static String toKey(String name) {
    return name == null ? "" : name.toLowerCase();
  }

  /**
   * The operation of the name: an invocable of the context's function registry.
   * @param base The name of the calling operation (null at the top), told in the error.
   */
  public static Operation findOperation(RestContext ctx, String base, String name) throws ODataException {
    try {
      return new InvocableOperation(ctx.getFunctionRegistry().getInvocable(name, ctx));
    } catch (ODataException ex) {
      throw new ODataException("rsb:operation", "The operation '" + name + "'" + (base == null ? "" : " called from '" + base + "'") + " could not be found.");
    }
  }

  /** The invocable's name, or its class's simple name when it gives none. */
  public static String getName(Invocable target) {
    String n = target.getName();
    return n != null ? n : target.getClass().getSimpleName();
  }

  /** Sets each option of the comma list as a flag of the output info. */
  public static void applyFormatOptions(String options, OutputInfo oi) {
    if (options == null) {
      return;
    }
    String[] parts = options.split(",");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].trim().length() > 0) {
        setFlag(parts[i].trim(), oi);
      }
    }
  }

  public static boolean hasFlag(String flag, OutputInfo oi) {
    return oi.flags.contains(flag.toLowerCase());
  }

  public static void setFlag(String flag, OutputInfo oi) {
    if (!hasFlag(flag, oi)) {
      oi.flags.add(flag.toLowerCase());
    }
  }

  /** The URL of the script the current HTTP request runs; "" outside a request. */
  public static String getScriptUrl() {
    HttpContext http = RequestContextHolder.current();
    return http == null || http.getRequest() == null ? "" : http.getRequest().getScriptUrl();
  }

  /** Whether the name matches the filter, where '*' stands for any text; case is ignored. */
  public static boolean matches(String name, String filter) {
    if (filter == null || filter.equals("*")) {
      return true;
    }
    return name != null && glob(filter.toLowerCase(), name.toLowerCase());
  }

  /** Whether s matches the pattern, where '*' stands for any text; case counts. */
  static boolean glob(String pattern, String s) {
    String[] parts = pattern.split("\\*", -1);
    StringBuilder re = new StringBuilder(java.util.regex.Pattern.quote(parts[0]));
    for (int i = 1; i < parts.length; i++) {
      re.append(".*").append(java.util.regex.Pattern.quote(parts[i]));
    }
    return s.matches(re.toString());
  }

  /** The pieces of the text between the separators; "" gives none. */
  public static java.util.Vector split(String text, String separator) {
    java.util.Vector v = new java.util.Vector();
    if (text.length() > 0) {
      v.addAll(java.util.Arrays.asList(StringSplitter.split(text, separator, false, false)));
    }
    return v;
  }

  /** The current UTC time as "yyyy-MM-ddTHH:mm:ssZ". */
  public static String timestamp() {
    return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
  }

  /** The text with &amp; &lt; &gt; " and ' as entities; "" for null. */
  public static String xmlEncode(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Reads the key of an OData resource path into the bag: "Customers(2)" puts "2" under
   * "_defaultVALUE", "Orders(id=2,line='a')" puts id and line (quotes removed). True when the path
   * names a key.
   */
  public static boolean parseODataPath(String path, PropertyBag pathInfo) {
    if (path == null) {
      return false;
    }
    int open = path.indexOf('(');
    int close = path.indexOf(')', open + 1);
    if (open < 0 || close < 0) {
      return false;
    }
    String[] parts = path.substring(open + 1, close).split(",");
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      int eq = part.indexOf('=');
      String name = eq < 0 ? "_defaultVALUE" : part.substring(0, eq).trim();
      String value = eq < 0 ? part : part.substring(eq + 1).trim();
      if (value.length() >= 2 && value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'') {
        value = value.substring(1, value.length() - 1).replace("''", "'");
      }
      pathInfo.putValue(name, decode(value));
    }
    return true;
  }

  /**
   * The operation name of a keyword's script: the settings' "script:name", or the generic
   * "RSBOperation" (whose info title stands for its name) when there is none.
   */
  public static String resolveContext(PropertyBag settings) throws ODataException {
    String name = settings == null ? null : settings.getAttr("script:name", false);
    return isEmpty(name) ? "RSBOperation" : name;
  }

  /** The details of an error that go under its message in a fault: the error's code. */
  public static String formatDetails(DataServiceException ex) {
    return "Code: " + ex.getCode();
  }

  /** The URL-decoded text (%xx and '+'), or the text as it is when it is not well encoded. */
  public static String decode(String s) {
    if (s == null) {
      return null;
    }
    try {
      return java.net.URLDecoder.decode(s, "UTF-8");
    } catch (Exception ex) {
      return s;
    }
  }

  /** The folder part of a file path, or "" when it has none. */
  public static String getDirectory(String path) {
    String dir = path == null ? null : new java.io.File(path).getParent();
    return dir == null ? "" : dir;
  }

  /** The path of a script named relative to the folder of the session's data service. */
  public static String resolveScript(SessionProxy session, String fileName) {
    java.io.File f = new java.io.File(fileName);
    if (f.isAbsolute() || session.getState().databases.isEmpty()) {
      return f.getPath();
    }
    String dir = getDirectory(((DatabaseSetting)session.getState().databases.peek()).getFileName());
    return isEmpty(dir) ? f.getPath() : new java.io.File(dir, fileName).getPath();
  }

  /** Runs the script at the path with the context's inputs, writing its items to the response. */
  public static void include(String path, RequestContext context, boolean inputs) throws DataServiceException {
    new SessionProxy(context.rest).runScript(path, null, null, null, inputs ? context.rest.peekItem() : null);
  }

  /**
   * Adds posted values to the bag: a JSON object's members (json true) or the properties of an
   * OData Atom entry.
   */
  public static void parseInto(SessionProxy session, PropertyBag pb, String data, boolean json) throws DataServiceException {
    if (!json) {
      XmlNode root;
      try {
        root = XmlNode.parse(data);
      } catch (Exception ex) {
        throw new DataServiceException("rsb:postdata", "The posted data is not an Atom entry: " + ExceptionFormatter.format(ex));
      }
      // Each property goes under its path name; a null property gets no value.
      java.util.Vector props = new AtomEntry(root, null, 0, "entry", "").getProperties();
      for (int i = 0; props != null && i < props.size(); i++) {
        AtomProperty p = (AtomProperty)props.elementAt(i);
        pb.addAttrValue(p.getName(), p.isNull() ? null : p.getValue());
      }
      return;
    }
    com.google.gson.JsonObject obj;
    try {
      obj = com.google.gson.JsonParser.parseString(data).getAsJsonObject();
    } catch (RuntimeException ex) {
      throw new DataServiceException("rsb:postdata", "The posted data is not a JSON object: " + ExceptionFormatter.format(ex));
    }
    for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : obj.entrySet()) {
      com.google.gson.JsonElement v = e.getValue();
      pb.addAttrValue(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
    }
  }

  /**
   * Parses an item attribute name "group:name#cardinal". The group is optional; the cardinal is
   * "#n" (1-based), "#*" (all values, cardinal -1) or a bare "#" (multi-valued). A '*' in the group
   * or name makes a wildcard. Flagged items compare names without case, so their names are
   * lower-cased. Returns null for a name that cannot be parsed.
   */
  public static AttrDef parseAttrDef(String attr, boolean flagged) {
    if (isEmpty(attr)) {
      return null;
    }
    if (flagged) {
      attr = attr.toLowerCase();
    }
    AttrDef ad = new AttrDef();
    String base = attr;
    int hash = attr.indexOf('#');
    if (hash >= 0) {
      base = attr.substring(0, hash);
      String card = attr.substring(hash + 1);
      if (card.length() == 0) {
        ad.multiValued = true;
      }
      else if (card.equals("*")) {
        ad.hasCardinal = true;
        ad.cardinal = -1;
      }
      else {
        try {
          ad.cardinal = Integer.parseInt(card);
        } catch (NumberFormatException e) {
          return null;
        }
        if (ad.cardinal < 1 || !Character.isDigit(card.charAt(0))) {
          return null;
        }
        ad.hasCardinal = true;
      }
    }
    int colon = base.indexOf(':');
    if (colon >= 0) {
      ad.group = base.substring(0, colon);
      ad.name = base.substring(colon + 1);
      if (ad.group.length() == 0 || ad.name.indexOf(':') >= 0) {
        return null;
      }
    }
    else {
      ad.name = base;
    }
    if (ad.name.length() == 0) {
      return null;
    }
    ad.wildcard = ad.name.indexOf('*') >= 0 || (ad.group != null && ad.group.indexOf('*') >= 0);
    ad.baseName = ad.group == null ? ad.name : ad.group + ":" + ad.name;
    ad.fullName = ad.baseName;
    if (ad.hasCardinal) {
      ad.fullName += "#" + (ad.cardinal == -1 ? "*" : String.valueOf(ad.cardinal));
    }
    return ad;
  }

  public static AttrDef parseAttrName(String attr) {
    return parseAttrDef(attr, false);
  }

  /**
   * The key under which an item's attribute map keeps a namespace declaration: "xmlns:p" for a
   * prefix p (given bare or as "xmlns:p"), "xmlns" for the default namespace, and a
   * "prefix:local" name as it is. Null when attr is not such a name.
   */
  public static String qualifiedName(String attr) {
    if (attr == null) {
      return null;
    }
    if (attr.equals("xmlns")) {
      return attr;
    }
    String p = attr.startsWith("xmlns:") ? attr.substring(6) : attr;
    if (isNCName(p)) {
      return "xmlns:" + p;
    }
    int colon = attr.indexOf(':');
    if (colon > 0 && isNCName(attr.substring(0, colon)) && isNCName(attr.substring(colon + 1))) {
      return attr;
    }
    return null;
  }

  private static boolean isNCName(String s) {
    if (isEmpty(s) || !(Character.isLetter(s.charAt(0)) || s.charAt(0) == '_')) {
      return false;
    }
    for (int i = 1; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
        return false;
      }
    }
    return true;
  }

  public static java.util.Enumeration keys(java.util.Map map) {
    return java.util.Collections.enumeration(map.keySet());
  }
}
