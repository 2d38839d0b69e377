package MisaRix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Cache loader/dumper helper.
 *
 */
class CacheLoader
{
  /**
   * Used as the source of every DataServiceException raised here.
   */
  private static final String CACHE_TAG = "rsb:cache";
  private static final String META_TAG = "meta";
  private static final String DATA_TAG = "data";
  private static final String NAMESPACE_TAG = "namespace";
  private static final String META_TABLE_TAG = "meta";
  private static final String ITEM_TAG = "item";
  private static final String TYPE_COLUMN = "type";
  private static final String PREFIX_COLUMN = "prefix";
  private static final String XNAMESPACE_COLUMN = "xnamespace";

  /**
   * Load meta and or data tables from the database into the request's cache.
   * @param context The context which cache to load.
   * @param source The database source. 
   * @param tablePrefix The name of the data table to read instead of the default one.
   * @exception DataServiceException error.
   */
  public static void loadCache(RestContext context,
                               String source,
                               String tablePrefix)
    throws DataServiceException
  {
    DbStatement statement = null;
    try {
      // open a connection
      statement = DbHelper.openConnection(source);
      // Meta is read into the current output item before any data items are loaded.
      DbHelper.begin(statement);

      // read matadata
      if (DbHelper.hasTable(statement, META_TABLE_TAG)) {
        readMeta(statement, context);
      }

      // read data
      if (tablePrefix != null && tablePrefix.length() > 0 &&
          DbHelper.hasTable(statement, tablePrefix)) {
        // A named table is read only if it exists. Otherwise the default data table is tried, and
        // if neither exists no items load.
        readItems(statement, context, tablePrefix);
        
      } else if (DbHelper.hasTable(statement, DATA_TAG)) {
        readItems(statement, context, null);
      }

    } catch (java.sql.SQLException ex) {
      // Every SQLException maps to this one message, whatever the failing step.
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");

    } catch (ClassNotFoundException ex) {
        throw new DataServiceException(CACHE_TAG, "Cannot find the sqlite jdbc driver");

    } finally {
      // close the connection
      DbHelper.close(statement);  
    }
  }

  /**
   * Dump meta and data (item) tables into a database using the passed data tag.
   * @param meta The frist element of the array item contains meta data.
   *        The rest elements represent the cache data items.
   * @param source The connection source for the database storage. 
   * @param dataTag The table tag used to write the data to.
   *        The meta data is stored in a table whose name begins with "meta".
   * @exception DataServiceException error.
   */
  public static void saveCache (RestContext context,
                                Vector meta,
                                String source,
                                String dataTag)
    throws DataServiceException
  {
    if (source == null || source.length() <= 0 || 
        meta  == null || meta.size() < 1) {
      return;
    }

    DbStatement statement = null;
    try {
      // open a connection
      statement = DbHelper.openConnection(source);
      // Without a dataTag the whole cache is rebuilt: meta, data and namespace tables are dropped,
      // then the meta entry and items are written. With a dataTag, only that table is replaced,
      // leaving meta and namespaces as they were.
      DbHelper.begin(statement);

      // write nodes
      if (dataTag == null || dataTag.length() == 0) {
        // drop tables
        DbHelper.dropTable(statement, META_TAG);
        DbHelper.dropTable(statement, DATA_TAG);
        DbHelper.dropTable(statement, NAMESPACE_TAG);
        // write data
        writeEntry(statement, (PropertyBag)meta.elementAt(0));
        writeItems(statement, meta, null);

      } else {
        // drop the old table then write the data
        DbHelper.dropTable(statement, dataTag);
        writeItems(statement, meta, dataTag);
      }
      
    } catch (java.sql.SQLException ex) {
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");

    } catch (ClassNotFoundException ex) {
        throw new DataServiceException(CACHE_TAG, "Cannot find the sqlite jdbc driver");

    } finally {
      DbHelper.close(statement);
    }
  }  

  /**
   * Read namespace definitions from the namespace table and put them into an item.
   * @param statement The statement used to access a database.
   * @param node The node to store the namespace info.
   * @param prefix The prefix used to differentiate which item set this namespace item
   *        belongs to. 
   * @exception DataServiceException error.
   */
  private static void readNamespaces (DbStatement statement, PropertyBag node, String prefix)
    throws DataServiceException
  {
    try {
      // table existence has been checked before the function is called.
      statement.prepare(// open table
                        DbHelper.selectAll(NAMESPACE_TAG, TYPE_COLUMN + "= '" + prefix + "'"));
      // Only namespace rows whose type column equals prefix, "item" or "meta", are read.
      statement.executeQuery();
      // read rows
      while (statement.next()) {
        int count = statement.columnCount();
        // handle special columns
        String key = null;
        String value = null;
        // read columns
        for (int i = 0; i < count; i++) {
          // Other columns are ignored. If a column is absent, null is passed to addNamespace.
          if (statement.columnName(i).equals(PREFIX_COLUMN)) {
            key = statement.columnValue(i);
          } else if (statement.columnName(i).equals(XNAMESPACE_COLUMN)) {
            value = statement.columnValue(i);
          }
        }
        //set qualifier and value
        node.setAttribute(key, value);
      }

    } catch (java.sql.SQLException ex) {
      throw (new DataServiceException (CACHE_TAG, "Cannot open the database connection."));
    }
  }

  /**
   * Read items from a table and add them into the cache object of the request.
   * @param statement The statement used to access a database.
   * @param context The host context that contains cache objects.
   * @param tablePrefix The prefix used to differentiate which table we are retrieving data from. 
   * @exception DataServiceException error.
   */
  private static void readItems (DbStatement statement, RestContext context, String tablePrefix)
    throws DataServiceException
  {
    try {
      // A null or empty tablePrefix reads the default data table.
      String table = DbHelper.selectAll((tablePrefix == null || tablePrefix.length() <= 0) ? DATA_TAG : tablePrefix, null);
      PropertyBag node;
      int count;
      // Becomes true after the first row, so namespaces attach only to the first item.
      boolean isFirst = false;

      // retrieve namespaces once, into the first item, before the table is opened: both queries
      // use the one statement
      node = context.newItem();
      if (DbHelper.hasTable(statement, NAMESPACE_TAG)) {
        readNamespaces(statement, node, ITEM_TAG);
      }

      // open table
      statement.prepare(table);
      statement.executeQuery();

      // read rows
      while (statement.next()) {
        // prepare to assign row into a new record
        if (isFirst) {
          node = context.newItem();
        }
        isFirst = true;

        count = statement.columnCount();
        // read columns
        for (int i = 0; i < count; i++) {
          // set qualifier and value
          String v = statement.columnValue(i);
          // Null column values are skipped rather than set.
          if (v != null) {
            node.setAttr(statement.columnName(i), v);
          }
        }
        // add row into cache
        context.addItem(context.uniqueName(ITEM_TAG), node);
        // A failing key filter is ignored. The item has already been added.
        try {
          node.selectAttributes("*");
        } catch (DataServiceException de) {}        
      }

    } catch (java.sql.SQLException ex) {
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");
    }
  }

  /**
   * Read meta data from a tagged table and add it into the active cache record.
   * @param statement The statement used to access a database.
   * @param context The host context.
   * @exception DataServiceException error.
   */
  private static void readMeta (DbStatement statement, RestContext context)
    throws DataServiceException
  {
    int count;
    // preset a node
    PropertyBag meta = context.peekOutputItem();

    try {
      // retrieve namespaces
      if (DbHelper.hasTable(statement, NAMESPACE_TAG)) {
        readNamespaces(statement, meta, META_TABLE_TAG);
      }

      // assemble query
      statement.prepare(// open table
                        DbHelper.selectAll(META_TABLE_TAG, null));
      // Meta values go into the existing output item, not a new one.
      statement.executeQuery();
      // read the columns of the first row
      count = statement.next() ? statement.columnCount() : 0;
      for (int i = 0; i < count; i++) {
        // set qualifier and value
        String v = statement.columnValue(i);
        if (v != null) {
          meta.setAttr(statement.columnName(i), v);
        }
      }

    } catch (java.sql.SQLException ex) {
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");
    }
  }
  
  /**
   * Write namespace definitions into the namespace table.
   * @param statement The statement used to access a database.
   * @param node The node to get the namespace info.
   * @param prefix The prefix used to differentiate which item set this namespace
   *        item belongs to. 
   * @exception DataServiceException error.
   */
  private static void writeNamespaces (DbStatement statement, PropertyBag node, String prefix)
    throws DataServiceException {
    String key;
    String value;
    Vector columns;
    Enumeration e;
    HashMap h;

    // prepare columns
    columns = namespaceColumns();
    // only if there is namespace definitions
    if (columns != null && columns.size() > 0) {
      try {
        // need create table
        if (!DbHelper.hasTable(statement, NAMESPACE_TAG)) {
          // Created only when missing, since meta and item namespaces share this table.
          DbHelper.createTable(statement, columns, NAMESPACE_TAG);
        }
        // open table
        statement.prepare(DbHelper.selectColumns(NAMESPACE_TAG, columns));
        // prepare a namespace collection
        h = node.getAttributeMap();
        e = InfoUtil.keys(h);
        // write rows
        while (e.hasMoreElements()) {
          key = (String)e.nextElement();
          value = (String)h.get(key);
          // assign prefix
          statement.bindValue(prefix);
          // assign column values
          statement.bindValue(key);
          // Bind order must follow namespaceColumns: type, prefix, xnamespace.
          statement.bindValue(value);
          statement.addRow();
        }

      } catch (java.sql.SQLException ex) {
        throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");
      }
    }
  }

  /**
   * Dump data (item) tables into a database using the passed data tag.
   * @param statement The statement used to access a database.
   * @param db The array item contains cache data items.
   * @param dataTag The table tag used to write the data to.
   *        If null, the table name "data" is used. 
   * @exception DataServiceException error.
   */
  private static void writeItems (DbStatement statement, Vector db, String dataTag)
    throws DataServiceException
  {
    PropertyBag data;
    Vector columns;
    String table = (dataTag == null || dataTag.length() == 0) ? DATA_TAG : dataTag;

    // only if there is meta versus data
    if (db   == null || db.size() < 2) {
      // Element 0 is the meta item, so at least one data item is needed.
      return;
    }
    // prepareColumns
    columns = listKeys((PropertyBag)db.elementAt(1));
    // only if the items have columns
    if (columns == null || columns.size() <= 0) {
      // Columns come from the first item only. Every later item is written against this same list.
      return;
    }
    
    try {
      // create table
      DbHelper.createTable (statement, columns, table);
      // dump namespaces
      if (dataTag == null || dataTag.length() == 0) {
        // Namespaces are written only for the default table, taken from the first item.
        writeNamespaces(statement, (PropertyBag)db.elementAt(1), ITEM_TAG);
      }
      // assemble query
      statement.prepare(DbHelper.selectColumns(table, columns));

      // write data
      for (int i = 1; i < db.size(); i++) {
        // Starts at 1 to skip the meta item.
        data = (PropertyBag)db.elementAt(i);
        // add a row
        writeRow(statement, data, columns);
        statement.addRow();
      }

    } catch (java.sql.SQLException ex) {
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");
    }
  }
  
  /**
   * Write the meta item, stamped with the cache date, into the meta table.
   * @param statement The statement used to access a database.
   * @param data The meta item.
   * @exception DataServiceException error.
   */
  private static void writeEntry(DbStatement statement, PropertyBag data)
    throws DataServiceException {
    Vector columns = listKeys(data);
    if (columns == null || columns.size() <= 0) {
      return;
    }
    // add cached date
    SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
    // Uses the default locale, so day and month names follow it. The time is always GMT.
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    String now = format.format(new Date());
    // Added before the columns are listed again, so the stamp gets its own column.
    data.setAttr("rsb:cached_date",
                  now);
    // re-acquire with the new element
    columns = listKeys(data);
    
    try {
      // create table
      DbHelper.createTable (statement, columns, META_TABLE_TAG);
      // dump namespaces
      writeNamespaces(statement, data, META_TABLE_TAG);
      // assemble query
      statement.prepare(DbHelper.selectColumns(META_TABLE_TAG, columns));

      // add a row
      writeRow(statement, data, columns);
      statement.addRow();

    } catch (java.sql.SQLException ex) {
      throw new DataServiceException(CACHE_TAG, "Cannot open the database connection.");
    }
  }
  
  /**
   * Lists the columns of the namespace table.
   * @return             A vector of string columns
   */
  private static Vector namespaceColumns()
  {  
    // Order must match the binds in writeNamespaces.
    Vector columns = new Vector();
    columns.add(TYPE_COLUMN);
    columns.add(PREFIX_COLUMN);
    columns.add(XNAMESPACE_COLUMN);
    return columns;
  }
  
  public static Vector listKeys (PropertyBag node)
  {
    return listExpandedKeys(node, true);
  }

  /**
   * With expandList, a key holding several values is replaced in place by numbered names. A key
   * "tag" with 3 values becomes "tag#1", "tag#2" and "tag#3".
   */
  public static Vector listExpandedKeys (PropertyBag node, boolean expandList)
  {
    // setup a vector of record header names
    Vector rv = node.getAttrNames(null);
    
    String key;
    int count;
    int tx;
    
    // if there are multi-valued keys in the record, get
    // count for each multi-valued key and expand header
    // (i.e. split into key#1...key#N where N > 1)
    for (int idx = 0; idx < rv.size() && expandList; idx++)
    {
      try {
        key = (String)rv.get(idx);
        count = node.getAttrCount(key);
        if (count > 1)
        {
          rv.removeElementAt(idx);
          tx = 1;
          while (tx <= count)
          {
            rv.insertElementAt(key + "#" + tx, idx);
            tx++;
            idx++;
          }
          // The loop left idx past the inserted names. This step back plus the loop's increment
          // lands on the next original key.
          idx--;
        }
      } catch (Exception e) {}
    }    

    return rv;
  }

  public static void writeRow(DbStatement statement, PropertyBag node, Vector columns)
    throws DataServiceException
  {
    // Multi-valued columns are joined with a comma.
    String separator = ",";
    writeRowSeparated(statement, node, columns, separator);
  }

  public static void writeRowSeparated(DbStatement statement, PropertyBag node, Vector columns, String separator)
    throws DataServiceException
  {
    // traverse parser items
    int count;
    String value;
    String key;
    
    // go through the list of column names and
    // pull values from node
    for (int colIdx = 0; colIdx < columns.size(); colIdx++)
    {
      // use an existing key to obtain the value
      key = (String)columns.elementAt(colIdx);
      count = node.getAttrCount(key);
      if (count <= 1)
      {
        // get the value
        value = node.getAttr(key);
      }
      else
      {
        // make a separated list of values
        value = "";
        // Values are joined in order. Values a and b give "a,b".
        for (int idx = 0; idx < count; idx++)
        {
          if (idx > 0) { value += separator; }
          // fetch the idx value using 1-based index
          value += node.getAttr(key, idx + 1);
        }
      }
      // bind it
      statement.bindValue(value);
    }
  }
}
