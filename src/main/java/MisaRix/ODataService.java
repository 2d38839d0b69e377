/*
 * Maps OData requests onto script-backed tables. It turns the URL path, the $ query options, the
 * post data and the Accept header into SQL text plus numbered parameters for the entity's script.
 * execute is the entry point: it fills the session parameter bag with odata:* settings, loads the
 * entity's column info into entityInfo and columnAliases, then hands off to the service document,
 * metadata, action, count or select/insert/update/delete path. The query builders write
 * connection, table, query and paramname#/paramvalue#/paramtype# entries into the "_odata" bag,
 * and runEntity then runs the script, with a callback when a single result must be captured.
 * Column names and aliases from columnAliases are used to validate $select, $filter and $orderby
 * and to map aliases back to backend column names.
 */
package MisaRix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * execute stores the session, context, output format and column metadata in fields, and every
 * helper reads them, so the helpers depend on execute having run first. entityFiles, actionFiles
 * and columnAliases are added to and never cleared, so their contents carry over if the same
 * instance handles another call.
 */
public class ODataService implements Invocable
{
  /**
   * Replaced in execute by the name configured on the top database setting, with a fixed fallback
   * when that is null or empty. It is published as odata:container and is the prefix of
   * schemaName.
   */
  private String databaseName = null;
  /**
   * execute overwrites this with the database setting's file name, and discoverEntities lists the
   * folder of this file when no .rsd operations were given.
   */
  private String dataFile = "db.rsd";
  /**
   * Always databaseName followed by "Schema", for example "SalesSchema" for a database named
   * "Sales".
   */
  private String schemaName = null;
  /**
   * Each value is the script file that runEntity executes for that key, so the key must equal the
   * table name used in the SQL; execute may move an entry to the script's declared title.
   */
  private Hashtable entityFiles = new Hashtable();              // Map containing entity names (keys) vs. script file names
  /**
   * Only writeMetadata reads this, and it is filled from ds:operation entries ending in .rsb.
   */
  private Hashtable actionFiles = new Hashtable();              // Map containing action names (keys) vs. script names
  /**
   * Lower-cased column name mapped to its lower-cased alias, or to an empty string when a column
   * has none. isColumn, checkOrderBy and the query builders look values up here, and an alias
   * found as a value is turned back into its key, the backend column name. It stays empty on the
   * metadata and service-document paths.
   */
  private Hashtable columnAliases = new Hashtable();
  /**
   * Filled by the rsbGetInfo call in execute; its columns supply key flags, data types and
   * read-only flags to the select, insert and update builders.
   */
  private InfoResult entityInfo = new InfoResult();

  private RequestContext context;
  private SessionProxy session;

  /**
   * Read from ds:usealiases, default false. When true, generated SQL names columns by their
   * aliases and the entity keeps its URL name instead of the script's title.
   */
  private boolean useAliases = false;
  /**
   * Set when the Accept header contains application/json or when the format option is "json"; it
   * chooses the JSON templates and the JSON shape of single-property responses.
   */
  private boolean jsonFormat = false;

  /**
   * The session's parameter bag; every odata:* option lands here and runEntity passes it to the
   * entity script.
   */
  private PropertyBag odataParams = null;

  /**
   * Returns the info markup that describes this operation's inputs. The repeatable ds:operation#
   * and ds:name# inputs are paired by position, which collectOperations and resolveEntityFile
   * depend on.
   */
  public String getName() {
	return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'>" +
		   "<ns prefix='rsb' name='http://www.quillbridge.example/ns?RsbOps/v2/'/>" +
           "<input name=odata:path desc='The request path info which is available from the Quillbridge engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/>" +
           "<input name=odata:query desc='The request query info which is available from the Quillbridge engine when used within a web-server.' default=''/>" +
           "<input name=odata:postdata desc='The request postdata info which is available from the Quillbridge engine when used within a web-server.' default=''/>" +
		   "<input name=odata:select desc='The OData select parameter.' />" +
		   "<input name=odata:filter desc='The OData filter parameter.'/>" +
		   "<input name=odata:top desc='The OData top parameter.' />" +
		   "<input name=odata:skip desc='The OData skip parameter.' />" +
		   "<input name=ds:query desc='The query text.' />" +
		   "<input name=ds:cacheoptions desc='The cache options.' />" +
           "<input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' />" +
           "<input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' />" +
           "<input name=ds:connection desc='The connection string.'/>" +
		   "<input name=ds:usealiases desc='Whether to use table alias and column alias to combine sql statement.' values='true,false'/>" +
		   "<input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/>" +
           "</rsb:info>";
  }

  /**
   * Handles one request. An empty or "/" path gives the service document, a path containing
   * $metadata gives metadata, an .rsb entity runs as an action, and any other entity becomes a
   * count or a query chosen by data:httpmethod. Throws DataServiceException for a bad format
   * value, an undefined entity, a non-POST action or an unsupported method.
   */
  public void execute(RequestContext request ) throws DataServiceException {

    // The cast requires the request to be a ServiceEngine; every later engine call (callOperation,
    // callListOperation, callForInfo, callScript) casts it the same way.
    this.session = ((ServiceEngine)request).getSession();
    // A fresh "_odata" bag for each request; the builders put the connection, table, query text
    // and parameters into it before the entity script runs.
    PropertyBag odata = session.newBag();
    session.putBag("_odata", odata);

    HttpRequest httpRequest = null;
    // The HTTP request exists only when a request holder is current; without it, the path and the
    // output format come only from inputs and parameters.
    if (RequestContextHolder.current() != null) {
      httpRequest = RequestContextHolder.current().getRequest();
      String accept = httpRequest.getHeader("accept");
      // A missing Accept header counts as not JSON.
      this.jsonFormat = accept == null? false: accept.contains("application/json");
    }

    // The Accept header picks the JSON template first, so an explicit format option read below can
    // still override it.
    if ( this.jsonFormat ) {
      session.getState().template = "odata_json";
    }

    this.odataParams = session.getParams();

    this.context = request;
    // peek reads the top database setting without removing it; its config name may be null or
    // empty, which the next check handles.
    DatabaseSetting db = (DatabaseSetting)session.getState().databases.peek();
    this.databaseName = db.getConfig().databaseName;
    this.dataFile = db.getFileName();
    if(this.databaseName == null || this.databaseName.equals("")) {
    	this.databaseName = "QuillbridgeDB";
    }
    this.schemaName = this.databaseName + "Schema";

    // Reads an odata:format value already present in the parameter bag, compared
    // case-insensitively. "atom" selects the Atom template, "json" also sets jsonFormat, and any
    // other non-empty value is rejected.
    String oDataFormat = this.odataParams.getAttr("odata:format", true);
    if (!InfoUtil.isEmpty(oDataFormat)) {
      String format = oDataFormat.toLowerCase();
      if (format.equals("atom") ) {
        session.getState().template = "odata";
      } else if (format.equals("json")) {
        this.jsonFormat = true;
        session.getState().template = "odata_json";
      } else {
        throw new DataServiceException("dataservices", "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
      }
    }

    // Published into the parameter bag so the templates and scripts can read the container and
    // schema names.
    this.odataParams.setAttr("odata:container", this.databaseName);
    this.odataParams.setAttr("odata:schema", this.schemaName);

    // Set up properties from request info..
    if (!InfoUtil.isEmpty(request.getInput("odata:path")))
    	this.odataParams.setAttr("odata:path", request.getInput("odata:path"));

    // The path comes from the odata:path input copied just above, otherwise from an existing
    // parameter, and falls back to the HTTP path info when both are empty.
    String path = this.odataParams.getAttr("odata:path", true);
    if (InfoUtil.isEmpty(path) && httpRequest != null) {
      path = httpRequest.getPathInfo();
    }
    // Removes the first segment that starts with "@" and has more text after it, including its
    // leading slash. For example "/@Env/Customers(1)" gives ext "/@Env" and the path becomes
    // "/Customers(1)". A bare "@" segment is kept, and replace removes every occurrence of that
    // segment text.
    if (!InfoUtil.isEmpty(path)) {
      String ext = null;
      // we should not include extensions in path like: db.rsd/@Environment/Customer(1)
      String[] pathItems = path.split("/");
      for (int i = 0; i < pathItems.length; i++) {
        if(pathItems[i].startsWith("@") && pathItems[i].length() > 1) {
          ext = "/" + pathItems[i];
          break;
        }
      }
      if (ext != null) {
        path = path.replace(ext, "");
      }
    }

    // Each "$name=value" pair of the raw query becomes the parameter odata:name with a decoded
    // value. For example "$top=10&$skip=5" sets odata:top to "10" and odata:skip to "5". Pairs
    // without a leading "$" or without a value are ignored.
    if (!InfoUtil.isEmpty(request.getInput("odata:query"))) {
      String query = request.getInput("odata:query");

      String[] queryParams = StringSplitter.split(query, "&", true, false);
      for (int i = 0; i < queryParams.length; i++) {
        String[] oquery = StringSplitter.split(queryParams[i], "=", true, true);
        if (oquery != null && oquery.length >= 2) {
          String param = oquery[0];
          String val = oquery[1];
          if (param.charAt(0) == '$') {
            this.odataParams.setAttr("odata:" + param.substring(1), InfoUtil.decode(val));
          }
        }
      }
      // The undecoded query string is kept too, for the templates.
      this.odataParams.setAttr("odata:query", query);
    }

    if ( InfoUtil.isEmpty(this.odataParams.getAttr("odata:query", true)) && httpRequest != null) {
      httpRequest.getQueryString();
    }

    // obtainBag creates "_postdata" even when nothing is parsed into it; insertEntity and
    // updateEntity read post values from this bag.
    if (!InfoUtil.isEmpty(request.getInput("odata:postdata"))) {
      PropertyBag pb = session.obtainBag("_postdata");
      String data = request.getInput("odata:postdata");
      // A column's $value update takes the raw post data, not an Atom entry.
      if (!String.valueOf(path).toLowerCase().endsWith("/$value"))
        InfoUtil.parseInto(session, pb, data, false);
    }

    // No entity in the path means the service document, which lists every discovered entity.
    if (path == null || path.length() <= 0 || path.equals("/")) {
      discoverEntities(request);
      dispatchDefault(this.jsonFormat);

    } else {

      // Only the first path segment, with any key in parentheses removed and then decoded, names
      // the entity.
      String entityParam = parseEntityName(path);
      // Matches $metadata anywhere in the path, in any case, so "Customers/$metadata" also lands
      // here.
      if (path.toLowerCase().indexOf("$metadata") > -1) {
        // See if a collection was defined, else map all files in the current folder
        if(entityParam.equals("$metadata"))
      	  discoverEntities(request);
        else
        	entityFiles.put(entityParam, resolveEntityFile(request, entityParam));

        // Actions are added only from ds:operation entries ending in .rsb.
        discoverActions(request);
        writeMetadata();

      } else {

        // The alias setting is read only on the data path, before the entity's columns are loaded.
        this.useAliases = Str.toBoolean(request.getInput("ds:usealiases"), false);

        String entityName = entityParam;
        // Picks the ds:operation whose ds:name equals the entity name, ignoring case, or falls
        // back to the name with a ".rsd" extension.
        String entityFile = resolveEntityFile(request, entityParam);
        this.odataParams.setAttr("odata:title", entityParam);

        // This parameter set carries the script name to rsbGetInfo, which fills entityInfo.
        ParamSet ppp = request.newParams();

        // The script must exist at its resolved path; otherwise the request fails with "Entity was
        // not defined".
        if ( Str.exists(request.resolvePath(entityFile)) ) {
          entityFiles.put(entityParam, entityFile);
          ppp.setParam("name", entityFile);

          // A .rsb script is an action. It needs POST, although a missing data:httpmethod
          // attribute is also let through.
          if (Str.getExtension(entityFile).equalsIgnoreCase(".rsb")) {
            String httpMethod = this.odataParams.getAttr("data:httpmethod");
            if (httpMethod != null && !httpMethod.equalsIgnoreCase("post")) {
                throw new DataServiceException("Wrong HTTP method", "To invoke an action, you must make a POST request.");
            }
            invokeAction(entityFile, this.jsonFormat);
          } else {

                        //Resolve collection name for queries
            ((ServiceEngine)request).callOperation("rsbGetInfo", ppp, this.entityInfo, request.newParams());
            // When the script declares a title that differs from the URL name and aliases are off,
            // the entity is moved to that title in entityFiles. For example, a URL name "cust"
            // with the title "Customers" makes entityName "Customers" and rekeys the file under
            // "Customers", so runEntity and the SQL both use the title.
            if (!Str.isBlank(this.entityInfo.title) && !entityName.equals(this.entityInfo.title) && !this.useAliases) {
              entityName = this.entityInfo.title;
              this.entityFiles.put(entityName, this.entityFiles.get(entityParam));
              this.entityFiles.remove(entityParam);
            }

            // odata:key collects every key column, while xkey ends up as the last one found. With
            // key columns Id and then Region, odata:key holds both and xkey is "Region"; with
            // aliases on, a key's alias replaces its name unless the alias is blank.
            String xkey = "";
            for (int i = 0; i < this.entityInfo.columns.size(); i++) {
              ColumnInfo ci = (ColumnInfo)this.entityInfo.columns.elementAt(i);
              this.columnAliases.put(ci.name.toLowerCase(), ci.alias.toLowerCase());
              // KeyField is based on the name - if no alias available use the column name...
              if (ci.isKey.toLowerCase().equals("true")) {
                if (this.useAliases && !Str.isBlank(ci.alias)) {
                  this.odataParams.addAttrValue("odata:key", ci.alias);
                  xkey = ci.alias;
                } else {
                  this.odataParams.addAttrValue("odata:key", ci.name);
                  xkey = ci.name;
                }
              }
            }

            // A "/$count" path returns only a row count. Its filter comes from the $filter
            // parameter or, failing that, the odata:filter input, and countRows writes the count
            // to the response itself.
            if (path.toLowerCase().endsWith("/$count")) {
              String filterText = this.odataParams.getAttr("odata:filter", true);
              if (filterText == null || filterText.length() == 0) {
                filterText = request.getInput("odata:filter");
              }
              StringBuffer where = buildFilter(odata, filterText);
              countRows(entityName, where.toString(), odata, true);
            } else {

              //Invoke data-service for real operation in the given http method.
              odata.addAttrValue("connection", request.getInput("ds:connection"));
              // The table is the possibly rekeyed entityName, so it matches the key runEntity
              // looks up.
              odata.addAttrValue("table", entityName);

              String httpMethod = this.odataParams.getAttr("data:httpmethod");
              // The method comparison ignores case. A missing method becomes "" and ends in the
              // unsupported-method error.
              httpMethod = (httpMethod == null ? "" : httpMethod.toLowerCase());
              if (httpMethod.equals("get")) {
                // Get/Create/Update/Delete using SELECT/POST/PUT/DELETE methods

                String pageSize = request.getInput("ds:serverpagingsize");
                this.odataParams.setAttr("odata:serverpagingsize", pageSize);

                selectEntity(entityName, odata, xkey, path);
              } else if (httpMethod.equals("post")) {
                insertEntity(entityName, odata);

              } else if (httpMethod.equals("put") || httpMethod.equals("merge")) {
                updateEntity(entityName, odata, xkey, path);

              } else if (httpMethod.equals("delete")) {
                // Without parentheses in the first segment, xid is "" and the delete compares the
                // key with an empty string.
                String xid = parseKeyValue(path, xkey);
                deleteEntity(entityName, odata, xkey, xid);

              } else if (httpMethod.equals("cache")) {
                selectEntity(entityName, odata, xkey, path);
              } else {
                throw new DataServiceException("dataservices", "This http method is not supported or allowed.");
              }
            }
          } // To distinct between 'rsb' and data-source scripts.
        } else {
          throw new DataServiceException("Entity was not defined.", "The entity to be executed is not defined.");
        }
      } // To distinct between $metadata & data-service operations.
    } // To distinct between default service dispatch vs. data-service operations.
  }

  /**
   * Explicit .rsd operations win. Only when none were given is the folder of dataFile listed
   * through fileListDir, and the listing's map replaces entityFiles as a whole.
   */
  private void discoverEntities(RequestContext request) throws DataServiceException {

    collectOperations(request, "rsd", entityFiles);
    if (entityFiles.size() <= 0) {
      // Auto discover .rsd files in the current folder
      FileListResult listresult = new FileListResult();
      listresult.directory = InfoUtil.getDirectory(this.dataFile);
      ((ServiceEngine)request).callListOperation("fileListDir", request.newParams(), listresult, request.newParams(), request.newParams());
      this.entityFiles = listresult.files;
    }
  }

  /**
   * Metadata lists these actions next to the entities.
   */
  private void discoverActions(RequestContext request) throws DataServiceException {
    collectOperations(request, "rsb", actionFiles);
  }

  /**
   * Adds each ds:operation whose extension is "." plus the given extension, ignoring case, under
   * its paired ds:name. For example, operations "a.rsd" and "b.rsb" named "A" and "B" give
   * {A=a.rsd} for "rsd". Names must be given one for one with operations, and a repeated name
   * keeps the later operation.
   */
  private void collectOperations(RequestContext request, String extension, Hashtable files) throws DataServiceException {
    int opCount = request.getInputCount("ds:operation");
    int nameCount = request.getInputCount("ds:name");
    if (opCount != 0 && opCount != nameCount)
      throw new DataServiceException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");

    if (opCount > 0) {
      for (int i = 0; i < opCount; i++) {
        String operation = request.getInputAt("ds:operation", i);
        if (Str.getExtension(operation).equalsIgnoreCase("." + extension))
          files.put(request.getInputAt("ds:name", i), operation);
      }
    }
  }

  /**
   * For example "Customers('John')/Name" gives "Customers('John')" and then "Customers". The name
   * is cut only when both parentheses are present, and it is decoded after cutting.
   */
  private String parseEntityName(String path) throws DataServiceException {

	  // Only the first path segment names the entity
	  String[] paths = StringSplitter.split(path, "/", true, false);
	  if (paths.length > 0)
		  path = paths[0];

	  int start = path.indexOf('(');
	  int end = path.indexOf(')');
	  if (start >= 0 && end >= 0)
		  path = path.substring(0, start);

	  String entityName = path;
	  entityName = InfoUtil.decode(entityName);

	  return entityName;
  }

  /**
   * Trims and wraps in brackets unless the name already starts or ends with one, so "Orders"
   * becomes "[Orders]" and "[Orders]" is left as it is.
   */
  private String bracketName(String name) {
    String ret = name.trim();
    if (!ret.startsWith("[") && !ret.endsWith("]")) {
      return "[" + ret + "]";
    } else {
      return ret;
    }
  }

  /**
   * Returns the text between the first "(" and the last ")" of the first segment. For example
   * "Customers('John')" gives "John" and "Customers(Id=5)" with key "Id" gives "5". "Customers"
   * alone gives "". A "name=" prefix is dropped only when the name equals keyName, ignoring case.
   */
  private String parseKeyValue(String path, String keyName) {

	  // Only the first path segment holds the key
	  String[] paths = StringSplitter.split(path, "/", true, false);
	  if (paths.length > 0)
		  path = paths[0];

	  int start = path.indexOf('(') + 1;
	  int end = path.lastIndexOf(')');
	  if (start >= 0 && end >= 0 && end > start) {
		  String val = path.substring(start, end);
		  //Now parse key if supplied as name=value format.
		  int eq = val.indexOf('=');
		  // The prefix name is trimmed before the comparison, but the value is not, so "Id= 'x'"
		  // keeps its leading space here.
		  if (eq > 0 && val.substring(0, eq).trim().equalsIgnoreCase(keyName))
			  val = val.substring(eq+1);
		  // Quotes are removed only when the value is longer than two characters and starts with a
		  // space-free quote. So "'x'" gives "x", while " 'x'" is only trimmed afterwards and
		  // stays "'x'". Doubled quotes inside the value are not collapsed.
		  if (val.length() > 2 && ((val.startsWith("'") && val.endsWith("'")) || (val.startsWith("\"") && val.endsWith("\"")))) {
			  val = val.substring(1, val.length() -1);
		  }
		  val = val.trim();
		  return val;

	  } else
		  return "";
  }

  /**
   * Emits one output row for each entity and then one for each action under the "dsmetadata"
   * template, with odata:type telling the two kinds apart. Hashtable enumeration gives no fixed
   * order of rows.
   */
  private void writeMetadata() throws DataServiceException {

	session.getState().template = "dsmetadata";

    for (Enumeration e = entityFiles.keys(); e.hasMoreElements(); ) {
    	String opTitle = (String) e.nextElement();
    	String opName = (String) entityFiles.get(opTitle);

        ParamSet params = context.newParams();
        // rsbGetInfo reads the script's column info from the "name" parameter.
        params.setParam("name", opName);
        InfoResult inresult = new InfoResult();
        ((ServiceEngine)context).callOperation("rsbGetInfo", params, inresult,  context.newParams());

        // The container goes straight into the current output bag, and the table name is set with
        // setOutput.
        PropertyBag muOut = this.context.getOutput();
        muOut.putValue("odata:container", this.databaseName);
        this.context.setOutput("odata:table", opTitle);

	        for ( int i = 0; i < inresult.columns.size(); i++ ) {
	            ColumnInfo ci = (ColumnInfo) inresult.columns.elementAt(i);

	            // A column's alias, when present, is published in place of its backend name.
	            this.context.setOutput("odata:cname#", Str.isBlank(ci.alias)?ci.name:ci.alias);
	            this.context.setOutput("odata:cdescription#", ci.description);
	            this.context.setOutput("odata:cdatatype#", ci.dataType);
	            this.context.setOutput("odata:csize#", ci.size);
	            this.context.setOutput("odata:iskey#", ci.isKey);
	        }

	        this.context.setOutput("odata:type", "table");
	        // pushOutput closes the row, so every attribute of an entity must be set before it.
	        this.context.pushOutput();
    }

    for (Enumeration e = actionFiles.keys(); e.hasMoreElements(); ) {
    	String opTitle = (String) e.nextElement();
    	String opName = (String) actionFiles.get(opTitle);

        ParamSet params = context.newParams();
        // Actions are described through callForInfo with "@info" set, which fills the parameters
        // list instead of columns.
        params.setParam("@info", "1");
        InfoResult inresult = new InfoResult();
        ((ServiceEngine)context).callForInfo(opName, params, inresult);

        PropertyBag muOut = this.context.getOutput();
        muOut.putValue("odata:container", this.databaseName);
        this.context.setOutput("odata:action", opTitle);

	        for ( int i = 0; i < inresult.parameters.size(); i++ ) {
	        	ActionParam ap = (ActionParam) inresult.parameters.elementAt(i);

	            this.context.setOutput("odata:pname#", ap.name);
	            this.context.setOutput("odata:pdescription#", ap.description);
	            this.context.setOutput("odata:prequired#", ap.required);
	            this.context.setOutput("odata:pmode#", ap.mode);
	            this.context.setOutput("odata:pdefault#", ap.defaultValue);
	        }

	        this.context.setOutput("odata:type", "action");
	        this.context.pushOutput();
    }
  }

  /**
   * Runs without a callback, so the script's results flow to the normal output and template.
   */
  private void executeEntity(String entityParam) throws DataServiceException {
	  runEntity(entityParam, null);
  }

  /**
   * entityParam must be a key of entityFiles, otherwise "Entity was not defined" is thrown. .rsb
   * and .rsd names are resolved to script paths first, a given callback is wrapped so script
   * output can be captured, and odataParams is passed as the script's parameters.
   */
  private void runEntity(String entityParam, OutputCallback callback) throws DataServiceException {

      String entityName = entityParam;
	  if (entityFiles.containsKey(entityParam)) {
		  String fileName = (String) entityFiles.get(entityParam);
		  if (fileName.endsWith(".rsb") || fileName.endsWith(".rsd"))
              fileName = InfoUtil.resolveScript(this.session, fileName);
		  this.session.runScript(fileName, null, callback==null?null:new CallbackWrapper(callback), null, this.odataParams);
	  } else
		  throw new DataServiceException("Entity was not defined.", "The entity to be executed is not defined.");
  }

  // Execute a row count and return the # of rows
  private String countRows(String entityName, String where, PropertyBag muIn, boolean writeToOut) throws DataServiceException {

	  // For example entity "Orders" and where "Status = @p0" give "SELECT COUNT(*) AS [RowCount]
	  // FROM [Orders] WHERE Status = @p0"; an empty where leaves the WHERE clause out.
	  String query =  "SELECT COUNT(*) AS [RowCount] FROM " + bracketName(entityName);
	  if (!InfoUtil.isEmpty(where))
		  query += " WHERE " + where;

	  // buildquery "false" makes the script run this text as given. The same bag can still hold
	  // parameters added by buildFilter, which the where clause refers to.
	  muIn.addAttrValue("select", "COUNT(*) AS [RowCount]");
	  muIn.addAttrValue("query", query);
	  muIn.addAttrValue("buildquery", "false");

	  String connString = this.context.getInput("ds:connection");
	  muIn.addAttrValue("connection", connString);


      // The buffer captures the script's output, and its result is the count text returned.
      OutputBuffer buffer = new OutputBuffer();
      runEntity(entityName, buffer);

      // After the count, select is set back to the $select value and buildquery to null before the
      // bag is used again by the main query.
      String xselect = this.odataParams.getAttr("odata:select", true);
	  muIn.addAttrValue("select", xselect);
	  muIn.addAttrValue("buildquery", null);

      String count = buffer.result;

      // Only the $count path writes the count itself. The template becomes "null", and an empty
      // count writes nothing.
      if (writeToOut) {
        session.getState().template = "null";
        try {
  		  if (session.output != null && !InfoUtil.isEmpty(count)) {
  		    session.output.write(Str.toBytes(count));
  		  	session.output.flush();
  		  }
	    } catch (Exception xx) {
	      // Write failures are rethrown as DataServiceException with the formatted cause.
	      throw new DataServiceException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExceptionFormatter.format(xx));
	    }
      }

	  return count;
  }

  /**
   * Runs either the ds:query text as given or a query built from the OData options. For a property
   * path such as "Customers('1')/Name", a SelectedColumn callback captures one value. It is
   * written as an Edm-typed XML or JSON property, or raw for ".../Name/$value", and a missing
   * value yields HTTP 404.
   */
  private void selectEntity(String entityParam, PropertyBag muIn, String xkey, String path) throws DataServiceException {
	  String serverpagingsize = this.odataParams.getAttr("odata:serverpagingsize", true);
	  if (serverpagingsize != null) {
		  muIn.addAttrValue("serverpagingsize", serverpagingsize);
	  }
	  boolean isKeyValue = false;
	  SelectedColumn sc = null;

	  StringBuffer select = null;
	  // A ds:query bypasses every OData option: no $select, $filter, $orderby, $top or $skip is
	  // applied, and the text is sent through unchanged.
	  if (!Str.isBlank(this.context.getInput("ds:query"))) {
		  muIn.addAttrValue("buildquery", "false");
		  muIn.addAttrValue("connection:querypassthrough", "true");
		  //don't remove parameter markers when query is pass-throughed!
		  muIn.addAttrValue("connection:normalizequery", "false");
		  select = new StringBuffer(this.context.getInput("ds:query"));
	  } else {
		  // A second path segment means a property request, which needs a key. For example
		  // "Customers/Name" has no key and throws "Invalid URI".
		  String[] pathItems = Str.split(path, true, '/');
		  if (pathItems.length > 1) {
			  String val = parseKeyValue(path, xkey);
  	          if (Str.isBlank(val)) {
  		        throw new DataServiceException("DataServices", "Invalid URI.");
  	          }
			  //sets the column name
			  this.session.getState().template = "null";
			  // Narrowing odata:select to the property makes buildSelectQuery select only that
			  // column, plus the forced key column.
			  this.odataParams.setAttr("odata:select", pathItems[1]);

			  sc = new SelectedColumn();
			  sc.columnName = pathItems[1];
			  // Detects if it is a column value request.
			  if (pathItems.length > 2 && pathItems[2].toLowerCase().equals("$value")) {
				  isKeyValue = true;
			  }
		  }
          // Property requests also go through buildSelectQuery, so the key in the path becomes the
          // WHERE Id=@id condition.
          select = buildSelectQuery(entityParam, muIn, xkey, path);
	  }

	  // Execute the Query
	  String cacheOptions = this.context.getInput("ds:cacheoptions");
	  muIn.addAttrValue("cacheoptions", cacheOptions);
	  muIn.addAttrValue("query", select.toString());

	  // With sc null, the rows go to the normal template; otherwise the callback fills sc.value.
	  runEntity(entityParam, sc);

	  if (sc != null) {
		  try {
			// An empty string value writes nothing and leaves the status unchanged; only a null
			// value leads to 404.
			if (session.output != null  && !InfoUtil.isEmpty(sc.value)) {
				if (!isKeyValue) {
					//Detect column type to change into right meta-data type in result set.
					String type = "string";
					String colName = sc.columnName;
					String colVal = sc.value;
					// The type is found by backend column name, ignoring case; a name with no
					// match keeps "string" and becomes Edm.String.
					for (int i = 0; i < this.entityInfo.columns.size(); i++) {
						ColumnInfo info = (ColumnInfo)this.entityInfo.columns.get(i);
						if (colName.equalsIgnoreCase(info.name)) {
							type = info.dataType;
							break;
						}
					}
					String typeName = toEdmType(type);
					//Now create results in xml string format for support...
					StringBuffer result = new StringBuffer();
					if (this.jsonFormat) {
					   // Gson's JsonPrimitive renders the value as a quoted, escaped JSON string,
					   // so the value Bob gives "value":"Bob"; the metadata field ends with the
					   // Edm type name as its fragment.
					   result.append("{\"odata.metadata\":\"http://services.odata.org/V3/OData/OData.svc/$metadata#" + typeName + "\"," +
					   				 "\"value\":" + new com.google.gson.JsonPrimitive(colVal) + "}");
 					} else {
					  // The element is named after the column with the d: and m: namespaces. For
					  // example <d:Name m:type="Edm.String">Bob</d:Name>, with the value
					  // XML-encoded.
					  result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					  result.append("<d:" + colName).append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
					  result.append(" m:type=\"" + typeName + "\">").append(InfoUtil.xmlEncode(colVal)).append("</d:" + colName + ">");
					}
					session.output.write(Str.toBytes(result.toString()));
					session.output.flush();
				} else {
  					// A $value request writes the raw value bytes with no wrapper.
  					session.output.write(Str.toBytes(sc.value));
  					session.output.flush();
				}
			} else if (sc.value == null) {
				// Setting the status needs a current HTTP request holder.
				RequestContextHolder.current().getResponse().setStatus(404);
			}
		} catch (Exception xx) {
		  throw new DataServiceException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExceptionFormatter.format(xx));
		}
	  }
  }

  private void insertEntity(String entityParam, PropertyBag muIn) throws DataServiceException {

	  PropertyBag muPost = session.getBag("_postdata");

      StringBuffer cols = new StringBuffer();
      StringBuffer vals = new StringBuffer();

	  // getAttrNames("*") returns every attribute name in the post-data bag, in the order the loop
	  // numbers them.
	  Vector names = muPost.getAttrNames("*");
	  String col = "", val = "";
	  for (int i = 0; i < names.size(); i++) {
	    String name = ((String)names.get(i)).toLowerCase();
	    if (name.indexOf("atom:") >= 0 || name.indexOf('@') >= 0)
            continue;

		  // The case check used a lower-cased copy; the name is now restored to its posted case.
		  name = (String)names.get(i);
		  val = name;
		  ColumnInfo colInfo = null;
		  for (int k = 0; k < entityInfo.columns.size(); k++) {
			  if (((ColumnInfo)entityInfo.columns.get(k)).name.equalsIgnoreCase(val)) {
				  colInfo = (ColumnInfo)entityInfo.columns.get(k);
				  break;
			  }
		  }

		  // A posted name must equal a column name of entityInfo, ignoring case; otherwise it is
		  // dropped from the insert.
		  if (colInfo == null || Str.toBoolean(colInfo.readOnly, false))
              continue;

		  if (cols.length() > 0)
            cols.append(",");
        // When aliases are off and the name equals an alias, the backend column name that maps to
        // it is written instead.
        if (this.useAliases || columnAliases.containsValue(name.toLowerCase()) == false) {
          cols.append(name);
        } else { // Retrieve original column name from the backend.
            for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
                String key = (String) en.nextElement();
                String v = (String) this.columnAliases.get(key);
                if (name.toLowerCase().equals(v)) {
                    cols.append(key);
                    break;
                }
            }
        }

		  if (vals.length() > 0)
            vals.append(",");
		  vals.append(paramName(i));

		  String xxparam = (String)names.get(i);
		  String value = muPost.getAttr(xxparam);
		  muIn.addAttrValue("paramname#", "p" + i);
		  muIn.addAttrValue("paramvalue#", value);
		  // Each parameter's type is the column's data type, or "string" when that is null.
		  muIn.addAttrValue("paramtype#", Str.orDefault(colInfo.dataType, "string"));
	  }

	  String xinsert = "INSERT INTO " + bracketName(entityParam) +
		  " (" + cols.toString() + ") VALUES (" + vals.toString() + ")";

	  muIn.addAttrValue("query", xinsert);
	  // Runs the script registered under entityParam with the insert text in the "_odata" bag.
	  executeEntity(entityParam);
  }

  private void updateEntity(String entityParam, PropertyBag muIn, String xkey, String path) throws DataServiceException {
	  //Got to find the key from path using the likes of:
	  //   MyTable(myid)
      String xid = parseKeyValue(path, xkey);
	  PropertyBag muPost = session.getBag("_postdata");

      StringBuffer update = new StringBuffer();

      String[] paths = Str.split(path, true, '/');
	  String col = "", val = "";
	  // For "Customers(1)/Name/$value", the raw odata:postdata becomes the value of Name. Any
	  // other third segment is an invalid URI, and a two-segment path adds nothing here.
	  if (paths.length > 2) {
		  if (paths[2].toLowerCase().equals("$value")) {
			  muPost.addAttrValue(paths[1], session.getParams().getAttr("odata:postdata"));
		  } else {
  	          throw new DataServiceException("DataServices", "Invalid URI.");
		  }
	  }
	  Vector names = muPost.getAttrNames("*");
	  for (int i = 0; i < names.size(); i++) {
	    String name = ((String)names.get(i)).toLowerCase();
	    if (name.indexOf("atom:") >= 0 || name.indexOf('@') >= 0)
	      continue;
	    // The key column is never placed in the SET list, matched ignoring case; it only appears
	    // in the WHERE clause.
	    if (name.equals(xkey.toLowerCase()))
	    	continue;

	    val = (String)names.get(i);

		  ColumnInfo colInfo = null;
		  for (int k = 0; k < this.entityInfo.columns.size(); k++) {
			  if (((ColumnInfo)this.entityInfo.columns.get(k)).name.equalsIgnoreCase(val)) {
				  colInfo = (ColumnInfo)this.entityInfo.columns.get(k);
				  break;
			  }
		  }

		  if (colInfo == null || Str.toBoolean(colInfo.readOnly, false))
            continue;

		  if (update.length() > 0)
            update.append(",");
        if (this.useAliases || columnAliases.containsValue(val) == false) {
          update.append(val + "=" + paramName(i));
        } else { // Retrieve original column name from the backend.
            for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
                String key = (String) en.nextElement();
                String v = (String) this.columnAliases.get(key);
                if (val.toLowerCase().equals(v.toLowerCase())) {
                    update.append(key + "=" + paramName(i));
                    break;
                }
            }
        }

		  // The value is read under the name's posted case, the same name that was matched to the
		  // column.
		  String value = muPost.getAttr(val);
		  muIn.addAttrValue("paramname#", "p" + i);
		  muIn.addAttrValue("paramvalue#", value);
		  muIn.addAttrValue("paramtype#", Str.orDefault(colInfo.dataType, "string"));
	  }

	  // The key gets its own "id" parameter, so its @id placeholder cannot clash with the @pN
	  // placeholders of the SET list. It is always typed as a string.
	  muIn.addAttrValue("paramname#", "id");
	  muIn.addAttrValue("paramvalue#", xid);
	  muIn.addAttrValue("paramtype#", "string");
	  String xupdate = "UPDATE " + bracketName(entityParam) +
		  " SET " + update.toString() + " WHERE " + xkey + "=" + idParam("id");
	  muIn.addAttrValue("query", xupdate);
	  executeEntity(entityParam);
  }

  private void deleteEntity(String entityParam, PropertyBag muIn, String xkey, String xid) throws DataServiceException {
      muIn.addAttrValue("paramname#", "id");
	  muIn.addAttrValue("paramvalue#", xid);
	  muIn.addAttrValue("paramtype#", "string");
	  String xupdate = "DELETE FROM " + bracketName(entityParam) + " WHERE " + xkey + "=" + idParam("id");
	  muIn.addAttrValue("query", xupdate);
	  executeEntity(entityParam);
  }

  /**
   * Chooses the action template, then turns json:postdata into script parameters. parseInto reads
   * it into a fresh bag, and each attribute name becomes a parameter of the same name before the
   * script is called. Without json:postdata the script runs with an empty parameter set.
   */
  private void invokeAction(String scriptName, boolean isJsonFormat) throws DataServiceException {

	  if (isJsonFormat)
	    session.getState().template = "odata_action_json";
	  else
        session.getState().template = "odata_action";

      ParamSet ps = context.newParams();
      if (!Str.isBlank(odataParams.getAttr("json:postdata", true))) {
        PropertyBag muJson = session.newBag();
        InfoUtil.parseInto(session, muJson, odataParams.getAttr("json:postdata", true) , true);

        Vector names = muJson.getAttrNames("*");
        for (int i = 0; i < names.size(); i++) {
          String key = (String) names.get(i);
          ps.setParam(key, muJson.getAttr(key));
        }
      }
      ((ServiceEngine)context).callScript(scriptName, ps);
  }

  /**
   * Under an "rss" template, each entity script is included directly; otherwise the
   * service-document template is chosen and each entity is added as a collection under its title.
   * A DataServiceException from addCollection is rethrown with the "rsb:dataservices" code and its
   * message.
   */
  private void dispatchDefault(boolean isJsonFormat) throws DataServiceException {
	if (session.getState().template != null && session.getState().template.equals("rss")) {
		for (Enumeration e = entityFiles.keys(); e.hasMoreElements(); ) {
			String opTitle =(String) e.nextElement();
			String opName = (String) entityFiles.get(opTitle);

			InfoUtil.include(InfoUtil.resolveScript(session, opName), context, true);
		}

	} else {
		if ( isJsonFormat )
		  session.getState().template = "dsdefault_json";
        else
          session.getState().template = "dsdefault";

		for (Enumeration e = entityFiles.keys(); e.hasMoreElements(); ) {
		    String opTitle =(String) e.nextElement();
		    String opName = (String) entityFiles.get(opTitle);

		    try {
			    this.context.addCollection(opTitle, opName);
		    } catch (DataServiceException xx) {throw new DataServiceException("rsb:dataservices", xx.getMessage());}
		}
	}
  }

  private StringBuffer buildSelectQuery(String entityParam, PropertyBag muIn, String xkey, String path) throws DataServiceException
  {
	// Build the statement
        StringBuffer select = new StringBuffer();
	    select.append("SELECT ");

	    // Look for $select in query
	    String xselect = this.odataParams.getAttr("odata:select", true);
	    if (xselect == null || xselect.length() == 0) {
	      xselect = this.context.getInput("odata:select");
	    }
	    muIn.addAttrValue("select", xselect);
	    // An empty or "*" $select falls through to selecting every known column.
	    if (xselect != null && xselect.length() > 0 && !xselect.trim().equals("*")) {
	      // Check for characters that are not: spaces, commas, single-quoted strings, or names
	      // This keeps commas inside single quotes from being interpreted as (X,Y) pairs.
	      final char quote = '\'';
	      final char space = ' ';
	      final char comma = ',';
	      boolean inName = false;
	      for (int z = 0 ; z < xselect.length() ; z++) {
	          char ch = xselect.charAt(z);
	          if (ch == quote && !inName) {
	            // Probable start of a quoted string, but...
                // check for a double instance.
                for (int y = z+1 ; y < xselect.length() ; y++){
                    char cy = xselect.charAt(y);
                    if (cy == quote) {
  	                    char next = space;
  	                    if (y < xselect.length()-1)
  	                      next = xselect.charAt(y+1);
  	                    if (next == quote) {
  	                        // double quote - skip to 2 after this set
  	                        y++;
  	                    } else {
  	                        z = y;
  	                        break;
  	                    }
                    } else if (y == xselect.length() - 1) {
  	                    throw new DataServiceException("rsb:dataservices", "Unbalanced quotes at the index " + z);
                    }
                }
                inName = true;
	          } else
	            if (ch != space && ch != comma && !inName) {
	                // A name runs up to the next comma or quote, spaces included, and z stops on
	                // its last character so the outer loop lands on the delimiter.
	                for (int y = z+1 ; y < xselect.length() ; y++) {
	                    char cy = xselect.charAt(y);
	                    if (cy == comma || cy == quote) {
	                        break;
	                    }
	                    z = y;
	                }
	                inName = true;
	            } else if (ch == comma && inName) {
	            	// A comma ends the current name.
	    	        inName = false;
	            } else {
	            	// Anything else should be spaces...
	            	if (ch != space)
	            	  throw new DataServiceException("rsb:dataservices", "Syntax error '" + ch +"' at position " + z + ".");
	            }
	        }

	      // The check runs on lower-cased names, so SQL column names come out in lower case, and
	      // every item must be a known column or alias.
	      String columns[] = Str.split(xselect.toLowerCase(), true, ',');
	      boolean foundkey = false;
	      for (int q = 0; q < columns.length; q++) {
	        if (!isColumn(columns[q]))
	          throw new DataServiceException("rsb:dataservices", "Unknown column '" + columns[q] + "' in $select.");
	        if (q != 0)
              select.append(",");
          // With aliases off, an alias becomes "column AS alias". For example, with {name ->
          // fullname}, $select=fullname gives "name AS fullname".
          if (!this.useAliases && columnAliases.containsValue(columns[q].toLowerCase())) {
              for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
                  String k = (String) en.nextElement();
                  String v = (String) this.columnAliases.get(k);
                  if (columns[q].toLowerCase().equals(v)) {
                      select.append(k + " AS " + v);
                      break;
                  }
              }
          } else {
            select.append(columns[q]);
          }
          // Check for key request - we always have to return KEY
          if (matchesColumn(xkey.toLowerCase(), columns[q]))
            foundkey = true;
	      }
	      if (!foundkey) {
	        // Force KEY to be in select
	        select.append("," + xkey);
	      }
	    } else {
	    	//remove odata:select variable for generating select all columns for select too.
	      this.odataParams.remove("odata:select");

          // Every known column is listed. A blank alias gives the plain name, aliases on give the
          // alias alone, and otherwise "name AS alias" is used. Hashtable order decides the column
          // order.
          for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
            String k = (String) en.nextElement();
            String v = (String) this.columnAliases.get(k);

            if (!Str.isBlank(v)) {
              if (this.useAliases) {
               select.append(v);
              } else {
               select.append(k + " AS " + v);
              }
            } else {
              select.append(k);
            }
            if (en.hasMoreElements()) {
              select.append(",");
            }
          }
	    }
	    select.append(" FROM " + bracketName(entityParam));

	    //Now check to see if we're doing get single entity request.
	    String val = parseKeyValue(path, xkey);
	    if (val.length() > 0) {
	      muIn.addAttrValue("filter", xkey + " eq '" + val + "'");
	      muIn.addAttrValue("paramname#", "id");
	      muIn.addAttrValue("paramvalue#", val);
	      muIn.addAttrValue("paramtype#", "string");
	      select.append(" WHERE " + xkey + "=" + idParam("id"));
	    } else {
	      // Check for a $filter
	      String xfilter = this.odataParams.getAttr("odata:filter", true);
	      if (xfilter == null || xfilter.length() == 0) {
	        xfilter = this.context.getInput("odata:filter");
	      }
	      muIn.addAttrValue("filter", xfilter);
		  // buildFilter adds its @pN parameters to the same bag, and the WHERE clause is added
		  // only when the filter produces text.
		  StringBuffer where = buildFilter(muIn, xfilter);
		  if (where.length() > 0) {
			  select.append(" WHERE " + where.toString());
		  }
		  // $inlinecount=allpages runs an extra count with the same where clause and publishes it
		  // as odata:count; "none" does nothing, and any other value is rejected.
		  String inlinecount = this.odataParams.getAttr("odata:inlinecount", true);
	      muIn.addAttrValue("inlinecount", inlinecount);
		  if ( inlinecount != null ) {
		    if ( inlinecount.equals("allpages")) {
		      String totalCount = countRows(entityParam, where.toString(), muIn, false); // Run countRows w/o having output.
		      this.odataParams.setAttr("odata:count", totalCount);
		    } else if (!inlinecount.equals("none")) {
		      throw new DataServiceException("rsb:dataservices", "Unknown $inlinecount option, only \"allpages\" and \"none\"" + " are supported");
		    }
		  }

	      String xorderby = this.odataParams.getAttr("odata:orderby", true); // Look for ODATA version first
	      if (InfoUtil.isEmpty(xorderby)) {
	        xorderby = this.context.getInput("odata:orderby");
	      }
	      // With aliases on and no order given, rows are ordered by the key column.
	      if (InfoUtil.isEmpty(xorderby) && this.useAliases) {
	    	xorderby = xkey;
	      }

          muIn.addAttrValue("orderby", xorderby);
          if ( !InfoUtil.isEmpty(xorderby) ) {
            // checkOrderBy rejects unknown columns and directions before the text reaches the SQL.
            checkOrderBy(xorderby);
            // With aliases off and an alias as the first word, that alias is replaced by its
            // backend column and the other words follow, so "fullname desc" becomes " ORDER BY
            // name desc"; otherwise the text is appended as given.
            String oby[] = Str.split(xorderby.toLowerCase(), true, ' ');
            String orderByColumn = oby[0];
            if (!this.useAliases && columnAliases.containsValue(orderByColumn.toLowerCase())) {
                for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
                    String k = (String) en.nextElement();
                    String v = (String) this.columnAliases.get(k);
                    if (orderByColumn.toLowerCase().equals(v)) {
                        select.append( " ORDER BY "  + k);
                        for (int j = 1; j < oby.length; j++) {
                          select.append(" " + oby[j]);
                        }
                        break;
                    }
                }
            } else {
              select.append( " ORDER BY " + xorderby);
            }
	      }
	      // Look for Top and Skip parm
	      String xtop = this.odataParams.getAttr("odata:top", true); // Look for ODATA version first
	      if (xtop == null || xtop.length() == 0) {
	        xtop = this.context.getInput("odata:top");
	      }
	      muIn.addAttrValue("top", xtop);

	      String xskip = this.odataParams.getAttr("odata:skip", true); // Look for ODATA version first
	      if (xskip == null || xskip.length() == 0) {
	        xskip = this.context.getInput("odata:skip");
	      }
	      muIn.addAttrValue("skip", xskip);

	      // $top and $skip go into one "LIMIT skip, top" clause, so top 10 and skip 20 give "
	      // LIMIT 20, 10". Integer.parseInt throws NumberFormatException on a non-numeric value.
	      if ( xtop != null && xtop.length() > 0 ) {
	        int topCount = Integer.parseInt(xtop);
	        if ( xskip != null && xskip.length() > 0 ) {
	           int skipCount = Integer.parseInt(xskip);
	           select.append( " LIMIT " + skipCount + ", " + topCount);
	        } else {
	           select.append( " LIMIT " + topCount);
	        }
	      } else if (xskip != null && xskip.length() > 0) {
	         String ss = this.odataParams.getAttr("odata:serverpagingsize", true);
	         int pageSize = Str.toInt(ss, 0);
	         if (pageSize > 0) {
		         int skipCount = Integer.parseInt(xskip);
		         select.append( " LIMIT " + skipCount + ", " + pageSize);
	         } else {
		         // Without a page size, the whole table is counted, without the filter, and the
		         // rest is taken: 100 rows with skip 30 give " LIMIT 30, 70", and skip 150 gives "
		         // LIMIT 150, 0". An empty count adds no LIMIT at all.
		         String count = countRows(entityParam, null, muIn, false); // Run countRows w/o having output.
		         if (!InfoUtil.isEmpty(count)) {
		             int skipCount = Integer.parseInt(xskip);
		             int topCount = Math.max(Integer.parseInt(count) - skipCount, 0);
		             select.append( " LIMIT " + skipCount + ", " + topCount);
		         }
	         }
	      }
	    }

        return select;
  }

  private StringBuffer buildFilter(PropertyBag muIn, String odataFilter) throws DataServiceException {
    final char singlequote = '\'';
    final char leftparen = '(';
    final char space = ' ';

    StringBuffer filter = new StringBuffer();

	if (odataFilter != null && odataFilter.length() > 0) {
      // create token array
	  Vector tokens = new Vector();

      //break up string into array of tokens
	    for (int z = 0 ; z < odataFilter.length() ; z++) {
	        char ch = odataFilter.charAt(z);
	        if (ch == leftparen) {
	          tokens.add("(");
	        } else if (ch == ')') {
	          tokens.add(")");
	        } else if (ch == ',') {
	          tokens.add(",");
	        } else if (ch == singlequote) {
	          StringBuffer token = new StringBuffer();
	          token.append(ch);
              for (int y = z+1 ; y < odataFilter.length() ; y++){
                char cy = odataFilter.charAt(y);
                token.append(cy);
                if (cy == singlequote) {
	                char next = ' ';
	                if (y < odataFilter.length()-1)
	                  next = odataFilter.charAt(y+1);
	                if (next == singlequote) {
	                    token.append(next);
	                    y++;
	                } else {
	                    tokens.add(token.toString());
	                    z = y;
	                    break;
	                }
                } else if (y == odataFilter.length() - 1) {
                    throw new DataServiceException("rsb:dataservices", "Unbalanced quotes at the index " + z);
                }
            }
	        } else if (ch != space) {
	          // Chars not in space, comma, or quote
	          StringBuffer token = new StringBuffer();
	          for (int y = z ; y < odataFilter.length() ; y++) {
	            char cy = odataFilter.charAt(y);
	            if (cy == space || cy == '(' || cy == ')' || cy == ',' || cy == singlequote) {
     	        tokens.add(token.toString());
    	            // Stepping back one character lets the outer loop read the delimiter as its
    	            // own token.
    	            z = y - 1;
	                break;
	            } else {
	                // Not a break - add to token
	                token.append(cy);
	                // However, if this is the last char then add and force outer loop to exit
 	                if (y == odataFilter.length()-1) {
	                    tokens.add(token.toString());
	                    z = y;
	                }
	            }
	          }
	        }
    	}

      final int stateOperator = 0;
      final int stateIdentifier = 1;
      final int stateValue = 2;

      // Keep track of state
      int state = stateIdentifier;
      // mix numbers the value parameters, so the first literal becomes @p0 with paramname "p0".
      int mix = 0;

      // like is on while inside startswith, endswith or substringof; likestate picks where "%"
      // goes, and likeArg holds the placeholder until the following "eq true" or "eq false"
      // appends it.
      boolean like = false;
      int likestate = 0;
      String likeArg = "";
      final int lb_startState = 0;
      final int lb_endState = 1;
      final int lb_anyState = 3;

	  for (int i = 0; i < tokens.size(); i++) {
		    String token = (String)tokens.get(i);
		    // Punctuation is copied unless it belongs to a like function. "(" or "," after an
		    // operator position expects a value, as in function arguments, otherwise an
		    // identifier, and ")" expects an operator next.
		    if (token.equals("(") || token.equals(")") || token.equals(",")) {
                if (!like)
                    filter.append(token);

                if (token.equals("(") || token.equals(",")) {
		          if (state == stateOperator)
		            state = stateValue;
		          else
		            state = stateIdentifier;
		        } else if (token.equals(")")) {
		          state = stateOperator;
		        }
		    } else // else this is some other token
		    if (state == stateOperator) {
		        String tt = token.toLowerCase();
			  	// Inside a like function, "eq true" appends LIKE and "eq false" appends NOT LIKE.
			  	// "eq null" gives " IS NULL". Each of these consumes the next token; any other
			  	// value gives " = ".
			  	if (tt.equals("eq")) {
                    String nokens = "";
				  	if (i < tokens.size()-1)
                        nokens = ((String)tokens.get(i+1)).toLowerCase();

			  		if (like) {
				  		if (nokens.equals("true"))
                            filter.append(" LIKE " + likeArg);
                        else if (nokens.equals("false"))
                            filter.append(" NOT LIKE " + likeArg);
				  		state = stateOperator;
				  		like = false;
                        i++;	  //consume it
			  		} else {
			  			if (nokens.equals("null")) {
                            filter.append(" IS NULL");
                            state = stateOperator;
                            i++;
			  			} else {
                            filter.append(" = ");
                            state = stateValue;
			  			}
			  		}
			  	} else if (tt.equals("ne")) {
                    // Mirrors eq: "ne true" gives NOT LIKE, "ne false" gives LIKE, and "ne null"
                    // gives " IS NOT NULL".
                    String nokens = "";
                    if (i < tokens.size()-1)
                      nokens = ((String)tokens.get(i+1)).toLowerCase();

                    if (like) {
                            if (nokens.equals("true"))
                                filter.append(" NOT LIKE " + likeArg);
                            else if (nokens.equals("false"))
                                filter.append(" LIKE " + likeArg);
                            state = stateOperator;
                            like = false;
                            i++;  //consume it
                    } else {
                        if (nokens.equals("null")) {
                            filter.append(" IS NOT NULL");
                            state = stateOperator;
                            i++;
                        } else {
                            filter.append(" <> ");
                            state = stateValue;
                        }
                    }
			  	} else if (tt.equals("gt")) {
			  		filter.append(" > ");
			  		state = stateValue;
			  	} else if (tt.equals("ge")) {
			  		filter.append(" >= ");
			  		state = stateValue;
			  	} else if (tt.equals("lt")) {
			  		filter.append(" < ");
			  		state = stateValue;
			  	} else if (tt.equals("le")) {
			  		filter.append(" <= ");
					state = stateValue;
				  } else if (tt.equals("and")) {
			  		filter.append(" AND ");
			  		state = stateIdentifier;
			  	} else if (tt.equals("or")) {
			  		filter.append(" OR ");
			  		state = stateIdentifier;
			  	} else
			  		throw new DataServiceException("rsb:dataservices", "Unsupported operator: "+ token);
		    } else if (state == stateIdentifier) {
		        // This an identifier
		        if (!this.useAliases && columnAliases.containsValue(token.toLowerCase())) {
		            for (Enumeration en = this.columnAliases.keys(); en.hasMoreElements();) {
		                String k = (String) en.nextElement();
		                String v = (String) this.columnAliases.get(k);
		                if (token.toLowerCase().equals(v)) {
		                    filter.append(k);
		                    break;
		                }
		            }
		            state = stateOperator;
		        } else if (!isColumn(token) && !token.equalsIgnoreCase("substringof") && !token.equalsIgnoreCase("endswith") && !token.equalsIgnoreCase("startswith")) {
		            throw new DataServiceException("rsb:dataservices", "Unknown column '" + token + "' in $filter.");
		        } else if (like) {
			  		filter.append(token);
				  	state = stateOperator;
			  	} else if (token.equalsIgnoreCase("substringof")) {
                    likestate = lb_anyState;
                    like = true;
                    state = stateOperator;
                } else if (token.equalsIgnoreCase("endswith")) {
                    likestate = lb_endState;
                    like = true;
                    state = stateIdentifier;
                } else if (token.equalsIgnoreCase("startswith")) {
                    likestate = lb_startState;
                    like = true;
                    state = stateIdentifier;
                } else 	{
				  	filter.append(token);
				  	state = stateOperator;
			  	}
		    } // This is a value
		    else if (state == stateValue) {
		        String nokens = "";
		        if (i < tokens.size()-1)
		          nokens = (String)tokens.get(i+1);

		        // An unquoted word followed by "(" is a function name. It must be word characters
		        // only and is copied into the SQL as it is.
		        if (!token.startsWith("'") && !token.endsWith("'") &&
		                nokens.equals("(")) {
		            // function? skip on
		            if (!token.matches("\\w+"))
		                throw new DataServiceException("rsb:dataservices", "Unsupported function: " + token);
                    filter.append(token);
                    state = stateOperator;
                } else {
                    // datetime'...' is parsed and rewritten as yyyy-MM-dd'T'HH:mm:ss.SSS text, and
                    // the quoted token is consumed.
                    if (token.equalsIgnoreCase("datetime") && nokens.startsWith("'") && nokens.endsWith("'")) {
                        nokens = nokens.substring(1, nokens.length()-1);
                        token = DateUtil.parse(nokens).format("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        i++; // consume
                    }
                    if (token.startsWith("'") && token.endsWith("'")) {
                        // Remove odata convention that indicates a single quote by using two consecutive single quotes.
                        token = token.substring(1, token.length()-1).replace("''", "'");
                    }
                    // This is a literal value. Add it to the body of the query as a parameter.
                    if (like) {
                        // The LIKE pattern is appended once the comparison with true/false is read.
                        likeArg = paramName(mix);
                        // startswith 'Jo' binds "Jo%", endswith binds "%Jo", and substringof binds
                        // "%Jo%". So "startswith(Name,'Jo') eq true" gives "Name LIKE @p0" with p0
                        // = "Jo%".
                        if (likestate == lb_anyState)
                            token = "%" + token + "%";
                        else if (likestate == lb_endState)
                            token = "%" + token;
                        else if (likestate == lb_startState)
                            token = token + "%";

                        state = stateIdentifier;
                    } else {
                        filter.append(paramName(mix));
                        state = stateOperator;
                    }
                    // Every literal is bound as a string parameter, so "Age gt 30" gives "Age >
                    // @p0" with p0 = "30".
                    muIn.addAttrValue("paramname#", "p" + mix);
                    muIn.addAttrValue("paramvalue#", token);
                    muIn.addAttrValue("paramtype#", "string");
                    mix++;
                }
		    }
	  } // foreach token
	} // if filter to process
    return filter;
  } // buildFilter

  /**
   * Each comma item must be one known column or alias, optionally in brackets, then an optional
   * asc or desc. "Name desc, [Age]" passes, while "Name descending" or ",Name" throws.
   */
  private void checkOrderBy(String orderby) throws DataServiceException {
    // Each item is a known column name or alias, optionally followed by asc or desc
    String[] items = orderby.split(",");
    for (int i = 0; i < items.length; i++) {
      String[] parts = items[i].trim().split("\\s+");
      String column = parts[0].toLowerCase();
      if (column.length() > 2 && column.startsWith("[") && column.endsWith("]"))
        column = column.substring(1, column.length() - 1);
      boolean known = column.length() > 0 && (columnAliases.containsKey(column) || columnAliases.containsValue(column));
      if (!known || parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("asc") && !parts[1].equalsIgnoreCase("desc")))
        throw new DataServiceException("rsb:dataservices", "Unsupported $orderby option, only column names followed by \"asc\" or \"desc\" are supported");
    }
  }

  /**
   * For example "[Name]" is checked as "name" against both column names and aliases. "[]" is not
   * unwrapped and fails, and with no columns loaded every name fails.
   */
  private boolean isColumn(String name) {
    // A known column name or alias, optionally in brackets, as checkOrderBy takes them
    String column = name.toLowerCase();
    if (column.length() > 2 && column.startsWith("[") && column.endsWith("]"))
      column = column.substring(1, column.length() - 1);
    return column.length() > 0 && (columnAliases.containsKey(column) || columnAliases.containsValue(column));
  }

  private static String paramName(int index) {
    return "@p" + index;
  }

  private static String idParam(String id) {
    return "@" + id;
  }

  /**
   * A blank entity name gives "". Otherwise the first ds:name equal to it, ignoring case, returns
   * the ds:operation at the same position, and blank names are passed over. With no match, the
   * name is made into a file name with ".rsd" added.
   */
  private static String resolveEntityFile(RequestContext request, String entityName) throws DataServiceException {
    if (Str.isBlank(entityName))
      return "";
    int opCount = request.getInputCount("ds:operation");
    for (int i = 0; i < opCount; i++) {
        String en = request.getInputAt("ds:name", i);
        if (!Str.isBlank(en)) {
            if (entityName.equalsIgnoreCase(en))
              return request.getInputAt("ds:operation", i);
        }
    }
    // Else return the entity name + default extension
    return Str.toFileName(entityName) + ".rsd";
  }

  /**
   * Removes brackets and compares the last space-separated word, case-sensitively, so column2
   * "name AS id" matches column1 "id". Callers pass both in lower case.
   */
  private static boolean matchesColumn(String column1, String column2) {
    // Match based on short col name
    String match = column2.trim().replace("[", "").replace("]", "");

    // Check for a space followed by the name. This can be [col] or [table].[col]
    int spaceIndex = match.lastIndexOf(' ');
    if (spaceIndex > 0 && spaceIndex < match.length()) {
      match = match.substring(spaceIndex).trim();
    }
    return (match.equals(column1));
  }

  /**
   * Case-insensitive: "Integer" gives Edm.Int32 and "date" gives Edm.DateTime, while null or any
   * unlisted type gives Edm.String.
   */
  private static String toEdmType(String packageType) {
      if (packageType == null || packageType.toLowerCase().equals("string"))
          return "Edm.String";
      if (packageType.toLowerCase().equals("datetime") || packageType.toLowerCase().equals("date"))
          return "Edm.DateTime";
      if (packageType.toLowerCase().equals("int") || packageType.toLowerCase().equals("integer"))
          return "Edm.Int32";
      if (packageType.toLowerCase().equals("bool") || packageType.toLowerCase().equals("boolean"))
          return "Edm.Boolean";
      if (packageType.toLowerCase().equals("double"))
          return "Edm.Double";
      if (packageType.toLowerCase().equals("decimal"))
          return "Edm.Decimal";
      return "Edm.String";
  }
}
