package MisaRix;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The session of a request over its execution context: named bags, the input parameters, the
 * session state and the response stream, and the running of scripts.
 */
public class SessionProxy {
  private static final String STATE = "_session";

  private final RestContext rest;
  public OutputStream output;

  public SessionProxy(RestContext rest) {
    this.rest = rest;
    this.output = rest.responseStream;
  }

  /**
   * Returns the session state kept in the context, creating it on first use.
   */
  static SessionState stateOf(RestContext rest) {
    SessionState state = (SessionState)rest.cache.get(STATE);
    if (state == null) {
      state = new SessionState();
      rest.cache.put(STATE, state);
    }
    return state;
  }

  /**
   * Makes the template chosen by the operation the output format of the context.
   */
  static void applyTemplate(RestContext rest) {
    SessionState state = stateOf(rest);
    if (state.template != null) {
      rest.outputInfo.format = state.template;
    }
  }

  public SessionState getState() {
    return stateOf(rest);
  }

  public PropertyBag newBag() {
    return new PropertyBag();
  }

  public void putBag(String name, PropertyBag bag) {
    bag.name = name;
    rest.getItems().put(name, bag);
  }

  public PropertyBag getBag(String name) {
    return rest.lookupItem(name);
  }

  public PropertyBag obtainBag(String name) {
    return rest.getOrCreateItem(name);
  }

  /**
   * Returns the parameters of the running operation: its result item (the top output item), whose
   * parents hold the inputs.
   */
  public PropertyBag getParams() {
    return rest.getResultItem();
  }

  /**
   * Runs a script: its inputs are bound through its info (an entity script's through bindInputs),
   * then an entity script (.rsd) runs the statement of the _odata item, or reads its table, and
   * writes each row as an output item; any other script writes its bound inputs as its one output
   * item. Items go to the given data source when there is one.
   */
  public void runScript(String fileName, PropertyBag items, DataSource ds, PropertyBag headers, PropertyBag params)
      throws DataServiceException {
    if (!new File(fileName).isFile()) {
      throw new ODataException("rsb:script", "The script '" + new File(fileName).getName() + "' could not be found.");
    }
    OperationInfo info = readInfo(fileName);
    PropertyBag inputs = items != null ? items : params != null ? params : new PropertyBag();
    boolean entity = fileName.toLowerCase().endsWith(".rsd");
    PropertyBag bound = entity ? info.bindInputs(inputs, rest) : info.buildResultItem(inputs, rest);

    if (headers != null) {
      rest.pushHeader(headers);
    }
    if (ds != null) {
      rest.pushDataSource(ds);
    }
    try {
      PropertyBag odata = rest.lookupItem("_odata");
      String query = odata == null ? null : lastValue(odata, "query");
      File folder = new File(fileName).getAbsoluteFile().getParentFile();
      if (entity && !InfoUtil.isEmpty(query)) {
        runQuery(folder, odata, query);
      } else if (entity) {
        // Without an _odata statement an entity script answers its rows: its attr columns from
        // the table its title names, on the connection of its ds:connection input.
        StringBuffer cols = new StringBuffer();
        for (int i = 0; i < info.attributes.size(); i++) {
          cols.append(i > 0 ? "," : "").append('[').append(((ParamInfo)info.attributes.elementAt(i)).name).append(']');
        }
        PropertyBag source = new PropertyBag();
        source.setAttr("connection", bound.getFirstValue("ds:connection", false));
        runQuery(folder, source, "SELECT " + cols + " FROM [" + info.title + "]");
      } else {
        applyTemplate(rest);
        rest.writeItem(bound);
      }
    } finally {
      if (ds != null) {
        rest.popDataSource();
      }
      if (headers != null) {
        rest.popHeader();
      }
    }
  }

  /**
   * Runs the script's rsb:info keyword through InfoTag, its input, attr and output children (bare
   * or rsb:-prefixed) as ParamTags and without its namespace declarations, and gives the info it
   * builds.
   */
  private OperationInfo readInfo(String fileName) throws ODataException {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
    } catch (Exception ex) {
      throw new ODataException("rsb:script", ExceptionFormatter.format(ex));
    }
    Element info = root.getTagName().equals("rsb:info") ? root : (Element)root.getElementsByTagName("rsb:info").item(0);
    if (info == null) {
      throw new ODataException("rsb:script", "The script '" + new File(fileName).getName() + "' has no rsb:info keyword.");
    }
    PropertyBag settings = new PropertyBag();
    settings.setAttr("script:name", new File(fileName).getName());
    return new InfoTag(toState(info, new TagDocument(settings))).getMessage();
  }

  private TagState toState(Element el, TagDocument document) {
    TagState state = new TagState(el.getTagName(), document, rest);
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      if (attrs.item(i).getNodeName().matches("xmlns(:.*)?")) {
        continue;
      }
      state.attributes.add(new TagAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
    }
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        TagState child = toState((Element)n, document);
        if (child.name.matches("(rsb:)?(input|attr|output)")) {
          child.tag = new ParamTag(child);
        }
        state.getChildren().add(child);
      }
    }
    return state;
  }

  private static String lastValue(PropertyBag bag, String name) {
    Vector v = bag.findValues(name, false);
    for (int i = v == null ? -1 : v.size() - 1; i >= 0; i--) {
      if (v.elementAt(i) != null) {
        return (String)v.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Runs the statement on the connection of the _odata item. Its @name markers are bound to the
   * paramname/paramvalue/paramtype values; each row of a query is written as one output item.
   */
  private void runQuery(File folder, PropertyBag odata, String query) throws ODataException {
    String url = lastValue(odata, "connection");
    if (InfoUtil.isEmpty(url)) {
      throw new ODataException("rsb:connection", "No connection was given for the query.");
    }
    if (url.startsWith("jdbc:sqlite:")) {
      String file = url.substring("jdbc:sqlite:".length());
      if (file.length() > 0 && !file.startsWith(":") && !new File(file).isAbsolute()) {
        url = "jdbc:sqlite:" + new File(folder, file).getPath();
      }
    }
    Vector names = odata.findValues("paramname", false);
    Vector values = odata.findValues("paramvalue", false);
    Vector types = odata.findValues("paramtype", false);

    StringBuilder sql = new StringBuilder();
    Vector bound = new Vector();
    char quote = 0;
    for (int i = 0; i < query.length(); i++) {
      char ch = query.charAt(i);
      if (quote != 0) {
        if (ch == quote) {
          quote = 0;
        }
      } else if (ch == '\'' || ch == '"' || ch == '[') {
        quote = ch == '[' ? ']' : ch;
      } else if (ch == '@') {
        int end = i + 1;
        while (end < query.length() && (Character.isLetterOrDigit(query.charAt(end)) || query.charAt(end) == '_')) {
          end++;
        }
        String name = query.substring(i + 1, end);
        int idx = names == null ? -1 : names.indexOf(name);
        if (idx < 0) {
          throw new ODataException("rsb:sql", "No value was given for the parameter @" + name + ".");
        }
        bound.add(Integer.valueOf(idx));
        sql.append('?');
        i = end - 1;
        continue;
      }
      sql.append(ch);
    }

    try (Connection conn = DbHelper.connect(url);
         PreparedStatement st = conn.prepareStatement(sql.toString())) {
      for (int i = 0; i < bound.size(); i++) {
        int idx = ((Integer)bound.elementAt(i)).intValue();
        String value = values != null && idx < values.size() ? (String)values.elementAt(idx) : null;
        String type = types != null && idx < types.size() ? (String)types.elementAt(idx) : "string";
        if (value == null) {
          st.setNull(i + 1, java.sql.Types.VARCHAR);
        } else if (type != null && (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer") || type.equalsIgnoreCase("long"))) {
          st.setLong(i + 1, Long.parseLong(value.trim()));
        } else if (type != null && (type.equalsIgnoreCase("double") || type.equalsIgnoreCase("decimal"))) {
          st.setDouble(i + 1, Double.parseDouble(value.trim()));
        } else {
          st.setString(i + 1, value);
        }
      }
      if (st.execute()) {
        try (ResultSet rs = st.getResultSet()) {
          ResultSetMetaData md = rs.getMetaData();
          while (rs.next()) {
            PropertyBag row = new PropertyBag();
            for (int c = 1; c <= md.getColumnCount(); c++) {
              String v = rs.getString(c);
              if (v != null) {
                row.setAttr(md.getColumnLabel(c), v);
              }
            }
            applyTemplate(rest);
            rest.writeItem(row);
          }
        }
      }
    } catch (SQLException ex) {
      throw new ODataException("rsb:sql", "The statement failed: " + ExceptionFormatter.format(ex));
    } catch (NumberFormatException ex) {
      throw new ODataException("rsb:sql", "A parameter value is not a number: " + ExceptionFormatter.format(ex));
    }
  }
}
