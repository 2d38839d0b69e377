package MisaRix;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The execution context of an operation. It holds the items, the stacks of data sources, input, output and
 * header items, and the output settings of the current request.
 */
public class RestContext {

  /**
   * Represents the root object internal constant.
   */
  public final static String ROOT = "_";
  
  /**
   * Represents the internal _output item constant.
   */
  public final static String OUTPUT = "_output";
  
  /**
   * Represents the internal _meta item constant.
   */
  public final static String META = "_meta";
  
  /**
   * Represents the internal _input item constant.
   */
  public final static String INPUT = "_input";
  
  /**
   * Represents the internal _query item constant.
   */
  public final static String QUERY = "_query";
  
  /**
   * Represents the internal _feeds item constant.
   */
  public final static String FEEDS = "_feeds";
  
  /**
   * Represents the internal _httpheaders item constant.
   */
  public final static String HTTP_HEADERS = "_httpheaders";
  
  /**
   * Represents the internal _connection item constant.
   */
  public final static String CONNECTION = "_connection";
  
  /**
   * Represents the internal _where item constant.
   */
  public final static String WHERE = "_where";
  
  /**
   * Represents the internal _update item constant.
   */
  public final static String UPDATE = "_update";
  
  /**
   * Represents the internal _profile item constant.
   */
  public final static String PROFILE = "_profile";
  
  /**
   * Index 0 holds the root data source pushed by the constructor. getDataSource, writeFromRoot and
   * setRootDataSource read or replace that slot, so it must stay in place while pushes and pops
   * stay balanced.
   */
  private Stack dataStack;

  private MetadataManager engine = null;

  Hashtable localItems = new Hashtable();

  RequestHandler handler = null;

  String newline = "\n";

  /**
   * Contains information around the currently formatted output.
   */
  public OutputInfo outputInfo = new OutputInfo();

  /**
   * Data sources registered with this context, keyed by name.
   */
  Hashtable registry = new Hashtable();

  /**
   * The bottom entry is the _output item pushed by the constructor. run pushes per-operation items
   * above it.
   */
  private Stack itemStack;

  /**
   * Contains all of the items available for the current operation.
   */
  Hashtable items;

  int mode = 0;

  /**
   * List of all services currently active to the context.
   */
  ServiceList services;

  /**
   * The bottom entry is the _meta item, not _output, so getOutput returns _meta. Per-operation
   * outputs are pushed above it.
   */
  private Stack outputStack;

  boolean finished = false;

  /**
   * The bottom entry is the _output item, as on the item stack.
   */
  private Stack headerStack;

  boolean failed = false;

  /**
   * Represents the response stream of the execution context.
   */
  public OutputStream responseStream = null;

  FunctionRegistry functions;

  public OutputFormatter formatter = null;

  String outputPrefix = "";

  /**
   * The stack starts with a null entry, so the peeks in resolveOperation and execute get a null
   * name instead of an EmptyStackException.
   */
  Stack nameStack;

  OutputStream outputStream = null;

  CommandExecutor executor = null;

  Hashtable cache = new Hashtable();

  /**
   * Logs the errors that must not stop the response, such as a failing cache stream.
   */
  public LogService logger = new LogService(this);

  /**
   * Constructs an execution context based on the parent metadata manager, currently executing data source, and
   * the output streams.
   * @param engine The metadata manager to work with.
   * @param dataSource The data source to work with.
   * @param response The response OutputStream to work with.
   * @param outputStream The output stream of the context.
   */
  public RestContext(MetadataManager engine, DataSource dataSource, OutputStream response, OutputStream outputStream) {
    // The engine-derived fields must be set first: initFormatter, called last, reads services and
    // the engine's resources.
    this.engine = engine;
    this.formatter = engine.getFormatter();
    this.services = engine.getServices();
    this.executor = engine.getExecutor();
    this.functions = new FunctionRegistry();
    setOutputStream(outputStream);
    responseStream = response;
    items = new Hashtable();
    itemStack = new Stack();
    headerStack = new Stack();
    outputStack = new Stack();
    dataStack = new Stack();
    this.nameStack = new Stack();
    nameStack.push(null);
    // getOrCreateItem already stores the bag under its name, so the put that follows stores the
    // same object again. _meta is registered the same way without a second put.
    PropertyBag inputItem = getOrCreateItem(INPUT);
    getItems().put(INPUT, inputItem);
    PropertyBag meta = getOrCreateItem(META);
    PropertyBag outputItem = getOrCreateItem(OUTPUT);
    // _output is parented to _input.
    outputItem.addParent(inputItem);
    getItems().put(OUTPUT, outputItem);
    // Seeds each stack with its bottom entry: _output for items and headers, _meta for output, and
    // the given source at data index 0.
    pushItem(outputItem);
    pushHeader(outputItem);
    pushOutput(meta);
    dataStack.push(dataSource);

    // The built-in items are stored under names starting with '_'. clearItem never removes such
    // names, and createItem refuses to create new ones.
    RootItem target = new RootItem(this);
    getItems().put(ROOT, target);
    if (RequestContextHolder.current() != null) {
    }
    ServerItem sName = new ServerItem(this);
    getItems().put(ServerItem.NAME, sName);
    AboutItem version = new AboutItem(this);
    getItems().put("_about", version);
    ContextItem config = new ContextItem(this);
    getItems().put("_context", config);
    SessionItem session = new SessionItem(this);
    getItems().put(SessionItem.NAME, session);
    RsbItem service = new RsbItem(this);
    getItems().put("_rsb", service);
    // Replaces outputInfo.writer with a DefaultWriter. The formatter field taken from the engine
    // is kept separately.
    initFormatter();
  }

  /**
   * Registers a data source in the execution context.
   * @param ds The data source to register.
   */
  public void register(ConnectedSource ds) {
    // Keyed by InfoUtil.toKey of the name, so a later source whose name maps to the same key
    // replaces the earlier one.
    registry.put(InfoUtil.toKey(ds.name), ds);
  }

  /**
   * Removes a data source from the registry.
   * @param ds The data source to remove.
   */
  public void unregister(ConnectedSource ds) {
    // Removal goes by key only: any source registered under the same key is removed, even if it is
    // not ds itself.
    if (registry.get(InfoUtil.toKey(ds.name)) != null) {
      registry.remove(InfoUtil.toKey(ds.name));
    }
  }

  /**
   * Returns an OperationInfo by the given name available.
   * @param name The name of the operation to retrieve.
   * @return The operation.
   * @throws ODataException If the operation cannot be resolved.
   */
  public OperationInfo resolveOperation(String name) throws ODataException {
    // Operations resolve relative to the innermost name on nameStack, which is the initial null
    // entry unless something pushed more.
    String nn = (String)this.nameStack.peek();
    return InfoUtil.findOperation(this, nn, name).prepare(this);
  }

  /**
   * Executes the operation specified using the items specified.
   * @param commandText The name of the operation to call.
   * @param items The items associated with the operation.
   * @param ds The data source to write the output.
   * @param headers The headers item to push.
   * @param output The PropertyBag to write data in.
   * @throws ODataException If the operation fails.
   */
  public void execute(String commandText, PropertyBag items, DataSource ds, PropertyBag headers, PropertyBag output)
      throws ODataException {
    Operation op = InfoUtil.findOperation(this, (String)this.nameStack.peek(), commandText);
    run(op, items, ds, headers, output, commandText);
  }

  /**
   * Executes the given invocable using the items in the PropertyBag.
   * @param target The object to process.
   * @param items The items associated with the operation.
   * @param ds The data source to write the output.
   * @param headers The headers item to push.
   * @param output The PropertyBag to write data in.
   * @throws ODataException If the operation fails.
   */
  public void execute(Invocable target, PropertyBag items, DataSource ds, PropertyBag headers,
      PropertyBag output) throws ODataException {
    Operation op = new InvocableOperation(target);
    run(op, items, ds, headers, output, InfoUtil.getName(target));
  }

  /**
   * Only non-null arguments are pushed, and the same set is popped in finally. Each stack returns
   * to its earlier depth even when the operation throws, provided op.run leaves its own pushes
   * balanced.
   */
  private void run(Operation op, PropertyBag items, DataSource ds, PropertyBag headers, PropertyBag output,
      String name) throws ODataException {
    if (items != null) {
      pushItem(items);
    }
    if (headers != null) {
      pushHeader(headers);
    }
    if (output != null) {
      pushOutput(output);
    }
    if (ds != null) {
      pushDataSource(ds);
    }
    // Only the first, outermost run names the output. Nested runs keep that name.
    if (this.outputInfo.operationName == null) {
      outputInfo.operationName = name;
    }
    try {
      op.run(this, true);
    } finally {
      if (items != null) {
        popItem();
      }
      if (headers != null) {
        popHeader();
      }
      if (output != null) {
        popOutput();
      }
      if (ds != null) {
        popDataSource();
      }
    }
  }

  /**
   * Executes the command text using the specified PropertyBag as input.
   * @param commandText The command text to process.
   * @param pb The PropertyBag to use.
   * @throws ODataException If the command fails.
   */
  public void execute(String commandText, PropertyBag pb) throws ODataException {
    executor.execute(commandText, pb, null);
  }

  /**
   * Constructs a new empty PropertyBag instance.
   * @return The new PropertyBag instance.
   */
  public PropertyBag newItem() {
    return new PropertyBag();
  }

  /**
   * The writer is built from the context's service list and the engine's resources.
   */
  private void initFormatter() {
    FormatProvider fprovider = new FormatProvider(services, engine.getResources());
    DefaultWriter fmt = new DefaultWriter(fprovider, services);
    this.outputInfo.writer = fmt;
  }

  /**
   * Clears any existing value in the element specified.
   * @param itemName The name of the element to clear.
   */
  public void clearItem(String itemName) {
    String fn;
    try {
      // An ODataException from normalization is swallowed, so clearing an invalid name does
      // nothing.
      fn = InfoUtil.normalizeItemName(itemName);
      if (fn.charAt(0) == '_') // don't clear internal items
      {
        return;
      }
      PropertyBag pb = (PropertyBag)getItems().get(fn);
      if (pb != null) {
        getItems().remove(fn);
        // The detached bag's name is reset, so holders of the old reference no longer see it named
        // in this context.
        pb.name = "";
      }
    } catch (ODataException ex) {
    }
  }

  /**
   * Notifies the handler that the process has ended.
   */
  public void notifyHandler() {
    // A no-op when no handler has been set.
    if (handler != null) {
      handler.onFinished(this);
    }

  }

  /**
   * Returns a text dump of all the items contained in the current execution context.
   * @return The text listing of the items and their values.
   */
  public String dumpItems() {
    String ret = "";

    // Order follows Hashtable enumeration and is unspecified. Keys are looked up raw with
    // findItem, because they were stored already normalized or as given.
    for (Enumeration e = getItems().keys(); e.hasMoreElements();) {
      String k = (String)e.nextElement();
      ret += "\nItem " + k + "\n";
      ret += "--------------------------------------------------------\n";
      PropertyBag pb = findItem(k);
      Vector v = pb.getAttrNames((String)null, false);
      for (int i = 0; i < v.size(); i++) {
        try {
          ret += "\n" + (String)v.elementAt(i) + " = ";
          ret += String.join(", ", pb.findValues((String)v.elementAt(i), false));
        } catch (Exception ex) {
          ret += (ExceptionFormatter.format(ex));
        }
      }
    }
    return ret;
  }

  /**
   * Returns the current rootmost datasource for use.
   */
  public DataSource getDataSource() {
    // Returns the bottom entry, not the top. Throws ArrayIndexOutOfBoundsException if
    // popDataSource has emptied the stack.
    return (DataSource)dataStack.elementAt(0);
  }

  /**
   * Returns the bottom-most item of the output stack.
   */
  public PropertyBag getOutput() {
    // This is the _meta item seeded by the constructor, not the top of the output stack.
    return (PropertyBag)outputStack.elementAt(0);
  }

  /**
   * Returns the table of all items in this context.
   */
  public Hashtable getItems() {
    return items;
  }

  /**
   * Returns the function specified.
   * @param functionName The function specified.
   * @return The function specified.
   * @throws ODataException If the function does not exist.
   */
  public ScriptFunction getFunction(String functionName) throws ODataException {
    return functions.getFunction(functionName, this);
  }

  /**
   * Returns the custom function specified.
   * @param functionName The custom function specified.
   * @return The custom function specified.
   * @throws ODataException If the function does not exist.
   */
  public CustomFunction getCustomFunction(String functionName) throws ODataException {
    return functions.getCustomFunction(functionName, this);
  }

  /**
   * Executes the function specified, passing a service as the first argument, followed by the arguments.
   * @param ns The namespace of the function.
   * @param name The name of the function.
   * @param args The arguments of the function passed as strings.
   * @return The Object returned from the function.
   * @throws ODataException If the function does not exist.
   */
  public Object invokeFunction(String ns, String name, String[] args) throws ODataException {
    try {
      Object ret = null;
      // Functions are invoked as static methods (null target), and the strings are passed as
      // Object arguments, so each matching parameter must accept a String.
      Method method = functions.findMethod(ns, name, args, this);
      Class[] cls = method.getParameterTypes();

      // Two shapes are supported. If the parameter count equals args, the strings are passed as
      // they are. If it is one more, a ServiceEngine is prepended: args {"a","b"} call
      // f(ServiceEngine, "a", "b"). Any other count returns null without invoking.
      if (cls.length == args.length) {
        ret = method.invoke(null, (Object[])args);
      } else if (cls.length == (args.length + 1)) {
        Object[] nargs = new Object[cls.length];
        nargs[0] = new ServiceEngine(this);
        System.arraycopy(args, 0, nargs, 1, args.length);
        ret = method.invoke(null, nargs);
      }
      return ret;
    } catch (Exception ex) {
      throw new ODataException("rsb:invoke_function", "The function '" + ns + "." + name + "' could not be found. The error was: " + ExceptionFormatter.format(ex));
    }
  }

  /**
   * Retrieves the item specified without creating it.
   * @param itemName The name of the item to retrieve.
   * @return The specified item or null.
   */
  public PropertyBag getItem(String itemName) {
    return lookupItem(itemName);
  }

  /**
   * Creates the item specified.
   * @param itemName The name of the item to retrieve.
   * @return The existing or new item.
   * @throws ODataException If the item does not exist and its name starts with '_'.
   */
  public PropertyBag createItem(String itemName) throws ODataException {
    String fn = InfoUtil.normalizeItemName(itemName);
    PropertyBag ret = (PropertyBag)getItems().get(fn);

    // An existing item is returned even under a reserved name, so built-ins can be fetched. Only
    // creating a new '_' name throws.
    if (ret == null) {
      if (fn.charAt(0) == '_') {
        throw new ODataException("rsb:create_item", "Item names starting with the character '_' are reserved for internal items." + "Such items cannot be created.");
      }
      ret = new PropertyBag();
      getItems().put(fn, ret);
      // The bag is stored and named under the normalized name.
      ret.name = fn;
    }
    return ret;
  }

  /**
   * Retrieves the item specified and if it doesn't exist creates it.
   * @param itemName The name of the item to retrieve.
   * @return The specified item or a new item.
   */
  public PropertyBag getOrCreateItem(String itemName) {
    // No normalization and no reserved-name check, unlike createItem. This is how the constructor
    // creates _input, _meta and _output.
    PropertyBag ret = (PropertyBag)getItems().get(itemName);
    if (ret == null) {
      ret = new PropertyBag();
      getItems().put(itemName, ret);
      ret.name = itemName;
    }
    return ret;
  }

  /**
   * Returns an aggregate used for summarizing results.
   * @param name The name of the aggregator specified.
   * @return The aggregate used to summarize the results.
   * @throws ODataException If the aggregator cannot be found.
   */
  public Aggregate getAggregate(String name) throws ODataException {
    return functions.getAggregate(name, this);
  }

  /**
   * Retrieves the item specified.
   * @param itemName The name of the item to retrieve.
   * @return The specified item or null.
   */
  public PropertyBag lookupItem(String itemName) {
    String fn = null;
    try {
      // An invalid name yields null instead of an exception.
      fn = InfoUtil.normalizeItemName(itemName);
      return (PropertyBag)getItems().get(fn);
    } catch (ODataException ex) {
    }
    return null;
  }

  /**
   * If an item specified is available, returns the item specified, otherwise, returns null.
   * @param itemName The name of the item to retrieve.
   * @return The specified item or null.
   */
  public PropertyBag findItem(String itemName) {
    // Uses the exact key, without normalization.
    return (PropertyBag)getItems().get(itemName);
  }

  /**
   * Returns the current mode for the results.
   */
  public int getMode() {
    return mode;
  }

  /**
   * Returns the function registry for the current execution context.
   */
  public FunctionRegistry getFunctionRegistry() {
    return functions;
  }

  /**
   * Returns the output writer used by the current execution context.
   */
  public OutputWriter getOutputWriter() {
    return this.outputInfo.writer;
  }

  /**
   * Returns the list of services active in the current execution context.
   */
  public ServiceList getServices() {
    return services;
  }

  /**
   * Returns the invocable specified by its name.
   * @param name The name of the operation specified.
   * @return The invocable specified by its name.
   * @throws ODataException If the operation cannot be found.
   */
  public Invocable getInvocable(String name) throws ODataException {
    return functions.getInvocable(name, this);
  }

  /**
   * Returns the output stream used by the execution context.
   */
  public OutputStream getStream() {
    return getOutputStream();
  }

  /**
   * Returns the current prefix used for unnamed expressions.
   */
  public String getOutputPrefix() {
    return outputPrefix;
  }

  /**
   * Returns a unique item name based on the base name specified.
   * @param baseName The base name to start working with.
   */
  public String uniqueName(String baseName) {
    String retResult = null;
    // A null or empty base becomes "_default", giving "_default1", "_default2" and so on.
    if (baseName == null || baseName.equals("")) {
      baseName = "_default";
    }
    int idx = 1;
    synchronized (this) {
      while (true) {
        // Suffixes start at 1: base "row" yields "row1", or "row2" if "row1" exists. The name is
        // only found, not inserted, so the caller must add the item.
        retResult = baseName + idx++;
        PropertyBag pb = findItem(retResult);
        if (pb == null) {
          break;
        }
      }
    }
    return retResult;
  }

  /**
   * Constructs a new instance based on the data source and streams specified.
   * @param ds The data source to use for the new instance.
   * @param response The response stream to use for the new instance.
   * @param outputStream The output stream to use for the new instance.
   * @return The new instance sharing this context's registry.
   */
  public RestContext fork(DataSource ds, OutputStream response, OutputStream outputStream) {
    RestContext ret = new RestContext(engine, ds, response, outputStream);
    // The fork gets its own items and stacks but shares this registry table, so register and
    // unregister on either context affect both.
    ret.registry = registry;
    return ret;
  }

  /**
   * Returns the service (http.service, etc) specified.
   * @param name The name of the service to return.
   * @return The service specified or null.
   */
  public Object getService(String name) {
    // Each call returns a new service instance. A null or unknown name returns null.
    if (name == null) {
      return null;
    }
    if (name.equals("file.service")) {
      return new FileService(this);
    }
    if (name.equals("language.service")) {
      return new LanguageService(this);
    }
    if (name.equals("http.service")) {
      return new HttpService();
    }
    if (name.equals("log.service")) {
      return new LogService(this);
    }
    if (name.equals("event.service")) {
      return new EventService(this);
    }
    return null;
  }

  /**
   * Returns the top data source stored in the stack.
   */
  public DataSource peekDataSource() {
    // The peek methods throw EmptyStackException on an empty stack, while the pop methods below
    // return null.
    return (DataSource)dataStack.peek();
  }

  /**
   * Returns the top object in the items stack.
   */
  public PropertyBag peekItem() {
    return (PropertyBag)itemStack.peek();
  }

  /**
   * Returns the top output PropertyBag from the output stack.
   */
  public PropertyBag peekOutputItem() {
    return (PropertyBag)outputStack.peek();
  }

  /**
   * Returns the top HTTP Headers PropertyBag from the headers stack.
   */
  public PropertyBag peekHeader() {
    return (PropertyBag)headerStack.peek();
  }

  /**
   * Pops the top data source from the stack.
   */
  public DataSource popDataSource() {
    try {
      return (DataSource)dataStack.pop();
    } catch (EmptyStackException ex) {
      return null;
    }
  }

  /**
   * Pops the top item from the stack.
   */
  public PropertyBag popItem() {
    try {
      return (PropertyBag)itemStack.pop();
    } catch (EmptyStackException ex) {
      return null;
    }
  }

  /**
   * Pops the top object from the output stack.
   */
  public PropertyBag popOutput() {
    try {
      return (PropertyBag)outputStack.pop();
    } catch (EmptyStackException ex) {
      return null;
    }
  }

  /**
   * Pops the top object from the headers stack.
   */
  public PropertyBag popHeader() {
    try {
      return (PropertyBag)headerStack.pop();
    } catch (EmptyStackException ex) {
      return null;
    }
  }

  /**
   * Reads the '@' attributes of the _input item and sets the output format options accordingly.
   */
  public void applyFormat() throws ODataException {

    // Only attributes starting with '@' are acted on, and only their first value is read. Later
    // attributes overwrite a format set by earlier ones.
    PropertyBag inputItem = getOrCreateItem(INPUT);
    PropertyBag po = this.peekOutputItem();
    boolean val = false;
    Vector v = inputItem.getAttrNames("*:*");
    for (int i = 0; i < v.size(); i++) {

      String s = (String)v.elementAt(i);
      String orig = (String)(inputItem.findValues(s, true).elementAt(0));
      val = false;
      if (s.startsWith("@")) {
        // "@format" is rewritten to "@" plus its value, so @format=json behaves like @json. A
        // value matching no branch, such as xml, reaches the val branch and becomes the format
        // text itself.
        if (s.equals("@format")) {
          val = true;
          s = "@" + orig;
        }
        if (s.equals("@html")) {
          outputInfo.format = "html";
        } else if (s.equals("@html-x")) {
          outputInfo.format = "html";
          InfoUtil.applyFormatOptions("ex_non_rss", outputInfo);
        } else if (s.equals("@info")) {
          outputInfo.infoMode = "info";
        } else if (s.equals("@x-http-method")) {
          String h = po.getFirstValue("data:httpmethod", false);
          // The override applies only when the current method is unset, POST or GET. Any other
          // method already set is kept. The new value is stored lower-cased on the top output
          // item.
          if (h == null || h.equalsIgnoreCase("post") || h.equalsIgnoreCase("get")) {
            po.setAttr("data:httpmethod", orig.toLowerCase());
          }

        } else if (s.equals("@odata")) {
          outputInfo.format = "odata";
        } else if (s.equals("@odataj")) {
          outputInfo.format = "odata_json";
        } else if (s.equals("@infoxml")) {
          outputInfo.format = "infoxml";
          outputInfo.infoMode = "info";
        } else if (s.equals("@json")) {
          outputInfo.format = "json";
        } else if (s.equals("@json-x")) {
          outputInfo.format = "json";
          InfoUtil.applyFormatOptions("ex_non_rss", outputInfo);
        } else if (s.equals("@jsonp") || s.equals("@callback")) {
          outputInfo.format = "jsonp";
          // The callback name falls back in order: the attribute's own value, then a "callback"
          // input, then a "jsonp" input, then "jsonpResponse".
          if (InfoUtil.isEmpty(orig)) {
            Vector values = inputItem.findValues("callback", true);
            if (values != null) {
              orig = ((String)values.elementAt(0));
            }
          }
          if (InfoUtil.isEmpty(orig)) {
            Vector values = inputItem.findValues("jsonp", true);
            if (values != null) {
              orig = ((String)values.elementAt(0));
            }
          }
          if (InfoUtil.isEmpty(orig)) {
            orig = "jsonpResponse";
          }
          outputInfo.callback = orig;
        } else if (s.equals("@rss")) {
          outputInfo.format = "rss";
        } else if (s.equals("@csv")) {
          outputInfo.format = "csv";
        } else if (s.equals("@console")) {
          outputInfo.format = "console";
        } else if (s.equals("@csv-x")) {
          outputInfo.format = "csv";
          InfoUtil.applyFormatOptions("ex_non_rss", outputInfo);
        } else if (s.equals("@tsv")) {
          outputInfo.format = "tsv";
        } else if (s.equals("@tsv-x")) {
          outputInfo.format = "tsv";
          InfoUtil.applyFormatOptions("ex_non_rss", outputInfo);
        } else if (s.equals("@ctable")) {
          outputInfo.compactTable = true;
        } else if (s.equals("@infocon")) {
          outputInfo.infoMode = "info";
          outputInfo.format = "infocon";
        } else if (s.equals("@igoogle")) {
          if (orig.equals("info")) {
            outputInfo.infoMode = "info";
            outputInfo.format = "googlegadgetinfo";
          } else {
            outputInfo.gadgetMode = true;
          }
        } else if (s.equals("@xls")) {
          outputInfo.format = "iqy";
          outputInfo.infoMode = "info";
        } else if (s.equals("@xls-x")) {
          outputInfo.format = "iqy";
          outputInfo.infoMode = "info";
          InfoUtil.applyFormatOptions("ex_non_rss", outputInfo);
        } else if (s.equals("@atom")) {
          outputInfo.format = "atom";
        } else if (s.equals("@csize")) {
          outputInfo.csize = orig;
        } else if (s.equals("@soap")) {
          outputInfo.format = "soap";
        } else if (s.equals("@fmtoptions")) {
          InfoUtil.applyFormatOptions(orig, outputInfo);
        } else if (s.equals("@wsdl")) {
          outputInfo.infoMode = "info";
          outputInfo.format = "wsdl";
        } else if (s.startsWith("@odata")) {
          outputInfo.format = "odata";
        } else if (s.startsWith("@dsdefault")) {
          outputInfo.format = "dsdefault";
        } else if (s.equals("@phone")) {
          outputInfo.format = "phone";
        } else if (s.equals("@phoneinfo")) {
          outputInfo.format = "phoneinfo";
          outputInfo.infoMode = "info";
        } else if (s.equals("@" + FormatKeys.OPTION)) {
          outputInfo.optionValue = orig;
        } else if (val) {
          outputInfo.format = orig;
        } else if (s.startsWith("@ns:")) {
          NamespaceEntry ne = new NamespaceEntry();
          ne.parse("xml" + s.substring(1) + "=" + orig);
          if (ne.name != null) {
            inputItem.setAttribute(ne.name, ne.value);
          }
        } else if (s.startsWith("@xmlns:")) {
          NamespaceEntry ne = new NamespaceEntry();
          ne.parse(s.substring(1) + "=" + orig);
          if (ne.name != null) {
            inputItem.setAttribute(ne.name, ne.value);
          }
        } else {
          // Any other '@' attribute has its values cleared from _input. Once @format has been
          // seen, such attributes take the val branch instead and are not cleared.
          inputItem.setAttr(s, (Vector)null);
        }
      }
    }
  }

  /**
   * Pushes the data source into the data chain.
   * @param ds The data source to push onto the stack.
   */
  public void pushDataSource(DataSource ds) {
    dataStack.push(ds);
  }

  /**
   * Pushes the item specified onto the items stack.
   * @param pb The item to push.
   */
  public void pushItem(PropertyBag pb) {
    itemStack.push(pb);
  }

  /**
   * Writes the item specified using the top data source available.
   * @param po The item to write.
   * @throws ODataException If the data source cannot consume the item.
   */
  public void writeItem(PropertyBag po) throws ODataException {
    // Writes through the top data source. writeFromRoot uses the bottom one instead.
    peekDataSource().write(this, po);
  }

  /**
   * Writes the item specified using the bottom data source available.
   * @param po The item to write.
   * @throws ODataException If the data source cannot consume the item.
   */
  public void writeFromRoot(PropertyBag po) throws ODataException {
    ((DataSource)dataStack.elementAt(0)).write(this, po);
  }

  /**
   * Pushes the specified output item onto the stack.
   * @param po The item to push onto the stack.
   */
  public void pushOutput(PropertyBag po) {
    outputStack.push(po);
  }

  /**
   * Pushes the specified header item onto the stack.
   * @param po The item to push onto the stack.
   */
  public void pushHeader(PropertyBag po) {
    headerStack.push(po);
  }

  /**
   * Replaces the current data source in the stack at position 0.
   * @param ds The data source to sit at the bottom of the chain.
   */
  public void setRootDataSource(DataSource ds) {
    // Replaces only index 0 and leaves pushed sources above it alone. Throws if the stack is
    // empty.
    dataStack.setElementAt(ds, 0);
  }

  /**
   * Sets the handler to use for this script.
   * @param h The RequestHandler instance to use.
   */
  public void setHandler(RequestHandler h) {
    this.handler = h;
  }

  /**
   * Sets the mode of operation.
   * @param m The mode of operation to set.
   */
  public void setMode(int m) {
    this.mode = m;
  }

  /**
   * Sets the output stream for the execution context.
   * @param os The OutputStream to use for this context.
   */
  public void bindOutput(OutputStream os) {
    setOutputStream(os);
  }

  /**
   * Sets an internal value that stores the prefix for unnamed columns.
   * @param oname The string to assign to unnamed columns.
   */
  public void setOutputPrefix(String oname) {
    outputPrefix = oname;
  }

  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  public OutputStream getOutputStream() {
    return outputStream;
  }

  public OutputInfo getOutputInfo() {
    return outputInfo;
  }

  public void replaceItem(PropertyBag pb, PropertyBag newpb) {
    // Matches by identity and replaces the bag under every key holding it. put only overwrites
    // existing keys, so the key set being enumerated does not change.
    for (Enumeration e = items.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      PropertyBag existing = (PropertyBag)items.get(key);
      if (existing == pb) {
        items.put(key, newpb);
      }
    }
    // Only the header stack is updated. The item, output and data stacks keep the old bag.
    for (int i = 0; i < headerStack.size(); i++) {
      PropertyBag header = (PropertyBag)headerStack.elementAt(i);
      if (header == pb) {
        headerStack.setElementAt(newpb, i);
      }
    }
  }

  /**
   * Returns the item of the current inputs: the top of the items stack.
   */
  public PropertyBag getInputItem() {
    return peekItem();
  }

  /**
   * Returns the item the current operation's results describe: the top of the output stack.
   */
  public PropertyBag getResultItem() {
    return peekOutputItem();
  }

  /**
   * Returns the "_info" item, which carries the info rows and the output namespaces.
   */
  public PropertyBag getInfoItem() {
    return getOrCreateItem("_info");
  }

  /**
   * Clears the finished and failed marks, so the context can run again.
   */
  public void reset() {
    finished = false;
    failed = false;
  }

  /**
   * Writes text to the output stream of the context, as UTF-8.
   * @param text The text to write.
   * @throws ODataException If the stream fails.
   */
  public void write(String text) throws ODataException {
    if (outputStream == null || text == null) {
      return;
    }
    try {
      outputStream.write(Str.toBytes(text));
    } catch (java.io.IOException ex) {
      throw new ODataException("rsb:write", "Unable to write to the output stream: " + ExceptionFormatter.format(ex));
    }
  }

  public void addItem(String name, PropertyBag pb) {
    // The name is used raw, with no normalization or reserved-name check, and is recorded in
    // addedItems as well as the table.
    outputInfo.addedItems.add(name); // record the item name in the output info
    items.put(name, pb);
  }
}
