package MisaRix;

/**
 * A CsvReader sort key: a column and its direction.
 */
public class SortKey
{
  private int columnIndex;
  private boolean descending;

  public SortKey(int columnIndex, boolean descending)
  {
    this.columnIndex = columnIndex;
    this.descending = descending;
  }

  public int getColumnIndex()
  {
    return columnIndex;
  }

  public boolean isDescending()
  {
    return descending;
  }
}
