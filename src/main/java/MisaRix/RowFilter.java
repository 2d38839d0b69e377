package MisaRix;

import java.util.Hashtable;

/**
 * Keeps the CsvReader rows whose cell in one column equals a value
 * (compared as CsvUtils.compareCells compares cells).
 */
public class RowFilter
{
  private int columnIndex;
  private String value;

  public RowFilter(int columnIndex, String value)
  {
    this.columnIndex = columnIndex;
    this.value = value;
  }

  public int getColumnIndex()
  {
    return columnIndex;
  }

  public boolean matches(String value, Hashtable cache)
  {
    return CsvUtils.compareCells(value, this.value, cache) == 0;
  }
}
