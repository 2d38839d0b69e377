package MisaRix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Cell and column helpers of CsvReader.
 */
public class CsvUtils
{
  /** A cell that is no number is remembered in the cache under this marker. */
  private static final Object NOT_A_NUMBER = new Object();

  /**
   * Turns a column position held as a Number or as text into an int.
   */
  public static int toIndex(Object value)
  {
    if (value instanceof Number)
    {
      return ((Number)value).intValue();
    }
    return Integer.parseInt(value.toString().trim());
  }

  /**
   * Compares two cells as CsvReader's sort reads the result: positive when value1
   * sorts before value2, negative when after, 0 when equal. Cells compare
   * numerically when both are numbers, else as text; a null (padded) cell sorts
   * before any other. The cache keeps each cell's parsed number for the length
   * of one getRecords call.
   */
  public static int compareCells(String value1, String value2, Hashtable cache)
  {
    if (value1 == null || value2 == null)
    {
      return value2 == null ? (value1 == null ? 0 : -1) : 1;
    }
    Object number1 = toNumber(value1, cache);
    Object number2 = toNumber(value2, cache);
    if (number1 != NOT_A_NUMBER && number2 != NOT_A_NUMBER)
    {
      return ((Double)number2).compareTo((Double)number1);
    }
    return value2.compareTo(value1);
  }

  private static Object toNumber(String value, Hashtable cache)
  {
    Object number = cache.get(value);
    if (number == null)
    {
      double[] result = new double[1];
      number = NumberParser.tryParse(value, result) ? Double.valueOf(result[0]) : NOT_A_NUMBER;
      cache.put(value, number);
    }
    return number;
  }

  /**
   * Throws when the column name is not among the headers.
   */
  public static void checkColumn(String header, Vector headers)
    throws DataServiceException
  {
    if (header == null || !headers.contains(header))
    {
      throw ErrorFactory.create("csv", "The column {0} was not found. The columns are: {1}.", header, headers);
    }
  }
}
