package MisaRix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * CsvReader parses Comma Separated Values (CSV) data and provides
 * service to return selected CSV data.
 * <br>
 * The entire CSV data is parsed in the constructor, thus large inputs
 * could use large amounts of memory.
 */
public class CsvReader
{
  public static final String FORMAT_COMMA = "comma";
  public static final String FORMAT_TAB = "tab";
  public static final String FORMAT_CSV = "CSV";

    private static final char QUOTE_CHAR = '"';
    private static final String QUOTE_STRING = "" + QUOTE_CHAR;

  public static final String COMMA = ",";
  public static final String TAB = "\t";

  /** customizable record separator */
  public static String LINE_SEPARATOR =
      System.getProperty("line.separator");

  /** prefix of generated column names */
  public static final String DEFAULT_COLUMN_PREFIX = "c";

  private String separator = COMMA;
  /**
   * Both defaults are replaced by the constructor arguments.
   */
  private String newline = LINE_SEPARATOR;

  /** source CSV text */
  private String source;

  /** header list in an internal Vector */
  private Vector headers;

  /** rows in an internal Vector */
  private Vector rows;

  /** row filter list in an internal Vector */
  private Vector filters = new Vector();

  /** selected column list in an internal Vector */
  private Vector selectedColumns = new Vector();

  /** sort key list in an internal Vector */
  private Vector sortKeys = new Vector();

  private boolean hasHeader = true;

  /**
   * Retrieves CSV header record column names. Each element in the
   * Vector represents a column name.
   * @return       A Vector in which each element represents a
   *               column name.
   */
  public Vector getHeaders()
  {
    return headers;
  }

  /**
   * Retrieves source CSV data.
   * @return       Source CSV data.
   */
  public String getSource()
  {
    return source;
  }

  /**
   * Retrieves CSV row data in an internal Vector. The row Vector is
   * composed of data record Vectors, in which each element
   * represents a cell in the row.
   * @return       A Vector of Vectors. The outer Vector represents rows
   *               in a dataset. Each element in the outer Vector
   *               is a Vector of row cell values.
   */
  public Vector getRows()
  {
    return rows;
  }

  /**
   * Retrieves the Vector of RowFilters used internally to filter
   * rows in the data.
   * @return       A Vector of RowFilter objects.
   */
  public Vector getFilters()
  {
    return filters;
  }

  /**
   * Retrieves the selected column list.
   * @return The selected column list.
   */
    public Vector getSelectedColumns()
    {
        return selectedColumns;
    }

  /**
   * Sets the list of selected columns for use as parameter settings.
   * @param selectedColumns       The list of column names to select.
   */
  public void setSelectedColumns(Vector selectedColumns)
  {
    this.selectedColumns = selectedColumns;
  }

  /**
   * Gets the list of sort keys for use as parameter settings.
   * @return 	The list of sort keys for CSV record sorting and ordering.
   */
  public Vector getSortKeys()
  {
    return sortKeys;
  }

  /**
   * Checks whether the dataset contains rows.
   * @return true if there is at least one row in the data.
   */
  public boolean hasRows()
  {
    return rows.size() > 0;
  }

  /**
   * Gets the current separator character.
   * @return The separator character currently in use in the CSV data.
   */
  public String getSeparator()
  {
    return separator;
  }

  /**
   * Sets the current separator character.
   * @param separator The separator character to use in the CSV data.
   */
  public void setSeparator(String separator)
  {
    this.separator = separator;
  }

  /**
   * Determines if CSV data contains header records.
   * @return Returns true if the CSV data has a header row; false otherwise.
   */
  public boolean isHasHeader() {
    return hasHeader;
  }

  /**
   * Returns 1 if the CSV data has a header row; 0 otherwise.
   * @return Returns 1 if the CSV data has a header row; 0 otherwise.
   */
  public int headerRowCount()
    {
      // Also serves as the index of the first data row in rows and in getRecords results.
      return hasHeader ? 1 : 0;
    }

 /**
  * CsvReader constructor. Uses the system line separator as the
  * record separator.
  *
  * @param csv           CSV data string.
  * @param separator     The column separator character.
  * @param hasHeader     A boolean that is TRUE if the CSV data has
  *                      an initial header row.
  */
 public CsvReader(String csv, String separator, boolean hasHeader)
 {
   this(csv, separator, LINE_SEPARATOR, hasHeader);
 }

 /**
  * CsvReader constructor.
  *
  * @param csv           CSV data string.
  * @param separator     The column separator character.
  * @param newline       The newline character.
  * @param hasHeader     A boolean that is TRUE if the CSV data has
  *                      an initial header row.
  */
  public CsvReader(String csv, String separator, String newline,
                  boolean hasHeader)
  {
    this.separator = separator;
    this.newline = newline;
    this.source = csv;
    this.hasHeader = hasHeader;

    // A one-character separator and newline use the char parser. Anything longer, such as a "\r\n"
    // newline, uses substring matching.
    if (this.separator.length() == 1 && this.newline.length() == 1)
    {
      this.rows =
        parseSeparatedChars(csv, this.separator.charAt(0),
          this.newline.charAt(0));
    }
    else
    {
      this.rows = parseSeparatedStrings(csv, separator, newline);
    }

    // Must run after parsing, because header names come from the first parsed row.
    this.headers = normalizeHeaders(rows);
  }

  /**
   * Retrieves a list of lower-case names representing the headers of
   * the selected columns.
   * @return Vector list of lower-case column names.
   */
  public Vector getSelectedHeaders()
  {
    Vector selected = new Vector();

    // With no selection, the internal header Vector itself is returned, not a copy.
    if (selectedColumns.size() > 0)
    {
      for (int idx = 0; idx < selectedColumns.size(); idx++)
      {
        // Each selected entry is turned into a column position by CsvUtils.toIndex.
        selected.add(headers.get(
          CsvUtils.toIndex(selectedColumns.get(idx))));
      }
      return selected;
    }
    else
    {
      return headers;
    }
  }

  /**
   * Returns all the records in the form of a row dataset.
   * @return The records in the CSV data.
   */
  public Vector getAllRecords()
    throws DataServiceException
  {
    // Start 0 skips nothing and end -1 keeps everything.
    return getRecords(0, -1);
  }

  /**
   * Returns the records in the form of a row dataset.
   * @param start The number of records to skip after the header row.
   * @param end The number of records to keep after skipping, or -1
   *        to keep all of them.
   * @return The records in the CSV data.
   */
  public Vector getRecords(int start, int end)
    throws DataServiceException
  {
    // Returns null, not an empty Vector, when the source had no rows.
    if (!hasRows())
    {
      return null;
    }

    Vector results = new Vector();
    Vector row;
    // Shared by the filter matches and the sort comparisons within this one call.
    Hashtable cache = new Hashtable();
    RowFilter rfilter;
    boolean isSelected;

    // filter rows
    if (filters.size() > 0)
      {
        // The header row is always kept, ahead of the filtered rows, and is never filtered.
        if (isHasHeader()) {
          // add header row first - no filters considered
          for (int i = 0; i < headerRowCount(); i++)
            {
              results.add(rows.get(i));
            } 
        }
        for (int rx = headerRowCount(); rx < rows.size(); rx++)
        {
          row = (Vector)rows.get(rx);
          // filter row
          isSelected = true;
          // Filters are ANDed: the first filter that fails rejects the row.
          for (int jx = 0; jx < filters.size(); jx++)
          {
            rfilter = (RowFilter)filters.get(jx);
            // Padded cells are null, so a filter may receive null.
            isSelected = rfilter.matches((String)row.get(
              rfilter.getColumnIndex()), cache);
            if (!isSelected)
            {
              break;
            }
          }
          if (isSelected)
          {
            results.add(row);
          }
        }
      } 
    else // no filters specified
      {
        // copy all rows to the Vector
        results.addAll(rows);
      }

    int count;
    int idx;
    int jx;
    SortKey sortKey;
    String value1;
    String value2;
    int comparison;
    Vector temp;

    // order rows by sort keys
    if (results.size() > headerRowCount()+1 && sortKeys.size() > 0)
    {
      // Bubble sort. jx-1 never drops below tx, which starts at headerRowCount(), so the header
      // row never moves.
      count = results.size();
      // loop through rows
      for (int tx = headerRowCount(); tx <= count-1-headerRowCount(); tx++)
      {
        for (jx = count-1; jx > tx; jx--)
        {
          for (idx = 0; idx < sortKeys.size(); idx++)
          {
            sortKey = (SortKey)sortKeys.get(idx);
            value1 = (String)((Vector)results.get(jx)).get(
              sortKey.getColumnIndex());
            value2 = (String)((Vector)results.get(jx-1)).get(
              sortKey.getColumnIndex());
            // Sort keys are compared in order. A later key matters only when all earlier keys are
            // equal.
            comparison = CsvUtils.compareCells(value1, value2, cache);

            // if cells are identical...
            if (comparison == 0)
            {
              // ...examine next sort key
              continue;
            }
            else
            {
              // re-order rows based on the comparison
              if ((sortKey.isDescending() && comparison < 0) ||
                (!sortKey.isDescending() && comparison > 0))
              {
                // swap positions
                temp = (Vector)results.get(jx);
                // Adjacent swap, so rows that are equal on every key keep their order.
                results.setElementAt(results.get(jx-1), jx);
                results.setElementAt(temp, jx-1);
              }
              // The first unequal key decides the pair. Stop checking further keys.
              break;
            }
          }
        }
      }
    }

    // prune columns
    if (selectedColumns.size() > 0)
    {
      // The header row is pruned too, so it stays aligned with the data.
      for (idx = 0; idx < results.size(); idx++)
      {
        row = new Vector();
        for (jx = 0; jx < selectedColumns.size(); jx++)
        {
          row.add(
            ((Vector)results.get(idx)).get(
              CsvUtils.toIndex(selectedColumns.get(jx))));
        }
        // Replaces the entry in results with a new Vector, so the row Vectors held in rows stay
        // whole.
        results.setElementAt(row, idx);
      }
    }

    // start 0 is accepted even when there are no data records.
    if (start == 0)
      {
        // Begin at the start range
      }
    else if (start >= 0 && start < results.size()-headerRowCount())
      {
        // Each removal at headerRowCount() shifts the next record into that slot. With a header,
        // five records and start 2, index 1 is removed twice, leaving the header and three
        // records.
        for (int i = headerRowCount(); i < headerRowCount()+start; i++)
          {
            results.removeElementAt(headerRowCount());
          }
      }
    else
      {
        // A negative start, or one not below the record count, gives null.
        return null;
      }
    
    // end is how many records to keep. With a header, five records and end 3, the last two are
    // dropped. -1, or any end not below the count, keeps all; below -1 gives null.
    if (end > -1 && end < results.size()-headerRowCount())
      {
        while (end < results.size()-headerRowCount())
          {
            results.removeElementAt(results.size()-1);
          }
      }
    else if (end < -1)
      {
        return null;
      }

    return results;
  }

  /**
   * Looks-up the column index based on the header name.
   * @param header         The header name of a column.
   * @return               Index of the column name.
   */
  public int indexOfHeader(String header)
    throws DataServiceException
  {
    // all in-source data headers are case-insensitive
    if (header != null) { header = header.toLowerCase(); }
    // Header lookups are case-insensitive because normalizeHeaders lowercases names.
    CsvUtils.checkColumn(header, headers);
    return headers.indexOf(header);
  }

  /**
   * Normalizes a header by taking the first row
   * of data and substituting blanks (or null)
   * with a constant prefix (i.e. general meta names used when there
   * are no meaningful header names).  Also, if header names are duplicated
   * a number suffix is added.
   *
   * @param rows   A Vector of CSV detail rows in which the first
   *               row contains the header.
   */
  private Vector normalizeHeaders(Vector rows)
  {
    // no rows, no headers
    if (rows.size() <= 0)
    {
      // Without rows the header list is empty, not null.
      return new Vector();
    }

    Vector headers = new Vector();
    Hashtable dups = new Hashtable();
    String header;
    String temp;
    // Rows are padded to the widest row, so the first row's size is the column count.
    for (int idx = 0; idx < ((Vector)rows.get(0)).size(); idx++)
    {
      if (isHasHeader()) {
        // fetch column header
        header = (String)((Vector)rows.get(headerRowCount()-1)).get(idx);
        // substitute column header as needed
        header = (Str.isBlank(header) ?
                  (DEFAULT_COLUMN_PREFIX + (idx + 1)) : header).toLowerCase();
      } else {
        // Without a header row, every column gets a generated name from c1 upward.
        header = DEFAULT_COLUMN_PREFIX + (idx + 1);
      }

      // check for duplicates
      if (dups.containsKey(header))
      {
        // Repeats get a counter suffix. Three columns named "name" become "name", "name1" and
        // "name2".
        temp = header + dups.get(header);
        headers.add(temp);
        // track new number for duplicate headers
        dups.put(header,
                 new Integer(CsvUtils.toIndex(dups.get(header)) + 1));
      }
      else
      {
        headers.add(header);
        dups.put(header, new Integer(1));
      }
    }
    return headers;
  }

  /**
   * Parses a text string containing CSV data.  The parser accounts
   * for quote characters that escape separator and newline strings;
   * a doubled quote inside quotes stands for one quote character.
   *
   * @param csv    A text string containing CSV data to parse.
   * @param separator Column separator string.
   * @param newline Row (record) separator string.
   * @return       A Vector of Vectors. The outer Vector represents rows
   *               in a dataset. Each element in the outer Vector
   *               is a Vector of row cell values.
   */
  private static Vector parseSeparatedStrings(String csv,
                                              String separator,
                                              String newline)
  {
    // Characters are accumulated into the current cell. After each
    // character the end of the cell is checked for a quote, a separator
    // or a newline string; separators and newlines only count outside
    // of quotes.

    Vector rows = new Vector();
    // Blank input yields no rows, and therefore no headers.
    if (Str.isBlank(csv))
      return rows;

    Vector cells = new Vector();
    StringBuffer cell = new StringBuffer();
    boolean insideQuote = false;
    // Stays -1 until the first row is stored. It is then the widest row seen.
    int maxColumns = -1;
    int quoteLength = QUOTE_STRING.length();
    int nlLength = newline.length();
    int sepLength = separator.length();

    // Force the CSV table file to end with a newline so the following
    // algorithm can detect the last cell.
    if (!csv.endsWith(newline))
      csv += newline;

    // character loop; the index is advanced manually past escaped quotes
    for (int x = 0; x < csv.length(); x++)
    {
      // The character is appended first, then the cell's tail is tested, so multi-character
      // separators match as they complete. Inside quotes, a quote followed by another quote keeps
      // one quote and skips the second, so "a""b" gives a"b. Any other quote is dropped and
      // toggles the state.
      cell.append(csv.charAt(x));

      // check for enclosing quotation
      if (cell.length() >= quoteLength &&
        QUOTE_STRING.equals(
          cell.substring(cell.length()-quoteLength, cell.length())))
      {
        // not currently enclosed within quote marks?
        // toggle enclosed state
        if (!insideQuote ||
            csv.length() < x+1+quoteLength ||
            !QUOTE_STRING.equals(
              csv.substring(x+1, x+1+quoteLength)))
        {
          // remove quote mark so we don't end up storing it
          cell.delete(cell.length()-quoteLength, cell.length());
          // toggle quote state
          insideQuote = !insideQuote;
        }  
        else
        {
          // step past tandem quotes in code
          x += quoteLength;
        }
      }
      else if (!insideQuote &&
        cell.length() >= sepLength &&
        separator.equals(
          cell.substring(cell.length()-sepLength, cell.length())))
      {
        // store a cell into the row vector at separator

        // remove separator so we don't end up storing it
        cell.delete(cell.length()-sepLength, cell.length());
        // The separator text has already been cut from the cell.
        cells.add(cell.toString());
        // reset cell
        cell.setLength(0);
      }
      else if (!insideQuote &&
        cell.length() >= nlLength &&
        newline.equals(
          cell.substring(cell.length()-nlLength, cell.length())))
      {
        // store a row into the report vector at newline char

        // remove newline so we don't store it
        cell.delete(cell.length()-nlLength, cell.length());
        // store most recent cell
        cells.add(cell.toString());
        // store the last cells as a new row
        rows.add(cells);
        // Tracks the widest row for the padding pass below.
        maxColumns = Math.max(maxColumns, cells.size());

        // prepare to build another row (more efficient than clear)
        cells = new Vector(maxColumns);
        // Clears the cell while keeping its buffer.
        cell.setLength(0);
      }
    }

    // pad the detail rows to the maximum number of columns
    for (int x = 0; x < rows.size(); x++)
    {
      cells = (Vector)rows.get(x);
      // Short rows are padded with null, not "", so readers of cells must allow null.
      while (cells.size() < maxColumns)
      {
        cells.add(null);
      }
    }

    return rows;
  }

  /**
   * Parses a text string containing CSV data.  The parser accounts
   * for quote characters that escape separator and newline
   * characters; a doubled quote inside quotes stands for one quote
   * character.
   *
   * @param csv           A data string containing CSV data to parse.
   * @param separator     Column separator character.
   * @param newline       Row (record) separator character.
   * @return              The list of CSV data detail records,
   *                      expressed as rows and columns.
   */
  private static Vector parseSeparatedChars(String csv,
                                            char separator,
                                            char newline)
  {
    // A separator outside of quotes ends a cell; a newline outside of
    // quotes ends a cell and the row.

    Vector rows = new Vector();
    // Blank input yields no rows.
    if (Str.isBlank(csv))
      return rows;

    Vector cells = new Vector();
    StringBuffer cell = new StringBuffer();
    boolean insideQuote = false;
    int maxColumns = -1;

    // Force the CSV table file to end with a newline so the following
    // algorithm can detect the last cell.
    if (!csv.endsWith(newline + ""))
      csv += newline;

    // character loop; the index is advanced manually past escaped quotes
    for (int x = 0; x < csv.length(); x++)
    {
      // The second quote of an escaped pair is checked only inside quotes. The length test keeps
      // charAt(x+1) in range.
      char ch = csv.charAt(x);

      // check for enclosing quotation
      if (ch == QUOTE_CHAR)
      {
        // to escape a double-quote in a CSV cell,
        // double up the quote marks as an escape
        // mechanism, which looks like a double quote
        if (insideQuote &&
            csv.length() >= x+2 &&
            QUOTE_CHAR == csv.charAt(x+1))
        {
          // Skips the second quote of the pair so it does not toggle the state.
          x++; // move until next char is un-escaped
          cell.append(ch); // apply the literal quote char
        }
        else
        {
          // toggle quote state
          insideQuote = !insideQuote;
        }
      }
      else if (!insideQuote && ch == separator)
      {
        // store a cell into the row vector at separator char
        cells.add(cell.toString());
        // reset cell
        cell.setLength(0);
      }
      else if (!insideQuote && ch == newline)
      {
        // store a row into the report vector at newline char
        // store the last cells as a new row
        cells.add(cell.toString());
        // Newline is appended when missing, so the last row is always stored here.
        rows.add(cells);
        maxColumns = Math.max(maxColumns, cells.size());

        // prepare to build another row (more efficient than clear)
        cells = new Vector(maxColumns);
        cell.setLength(0);
      }
      else
      {
        // accumulate data characters
        cell.append(ch);
      }
    }

    // pad the detail rows to the maximum number of columns
    for (int x = 0; x < rows.size(); x++)
    {
      cells = (Vector)rows.get(x);
      while (cells.size() < maxColumns)
      {
        cells.add(null);
      }
    }

    return rows;
  }

}
