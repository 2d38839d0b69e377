/*
 * Tests CsvReader, which splits text on given field and record separators, names its columns, and
 * returns records shaped by sort keys, row filters, column selection and paging. With a header
 * row, each returned list starts with that header row, which sorting, filtering and paging leave
 * in place. getRows keeps the full-width parsed rows, while getAllRecords and getRecords return
 * the shaped view.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class CsvReaderTest {
  private static final String CSV = "id,name\n2,b\n1,a\n";

  /**
   * Casts the raw Vector so that results compare directly with List.of literals.
   */
  private static List<List<String>> rows(Vector v) {
    return (List<List<String>>) (List) v;
  }

  @Test
  void readsHeadersAndAllRecords() throws Exception {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    assertEquals(List.of("id", "name"), r.getHeaders());
    assertEquals(List.of(List.of("id", "name"), List.of("2", "b"), List.of("1", "a")), rows(r.getAllRecords()));
  }

  @Test
  void sortsByKeyAscendingAndDescending() throws Exception {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    // "ID" finds the lowercase id column, so header lookup ignores case. Flipping the second
    // SortKey argument to true reverses the order, so true means descending.
    r.getSortKeys().add(new SortKey(r.indexOfHeader("ID"), false));
    assertEquals(List.of(List.of("id", "name"), List.of("1", "a"), List.of("2", "b")), rows(r.getAllRecords()));
    r.getSortKeys().set(0, new SortKey(0, true));
    assertEquals(List.of(List.of("id", "name"), List.of("2", "b"), List.of("1", "a")), rows(r.getAllRecords()));
  }

  @Test
  void sortsNumbersByValueThenByLaterKey() throws Exception {
    // There is no header here. 9 sorts before 10, so numeric values compare by value, and the tie
    // between the two 9s is settled by the second key.
    CsvReader r = new CsvReader("10,x\n9,y\n9,a\n", ",", "\n", false);
    r.getSortKeys().add(new SortKey(0, false));
    r.getSortKeys().add(new SortKey(1, false));
    assertEquals(List.of(List.of("9", "a"), List.of("9", "y"), List.of("10", "x")), rows(r.getAllRecords()));
  }

  @Test
  void sortsTwoRecordsWithoutHeader() throws Exception {
    // Without a header, both lines are data and both take part in the sort.
    CsvReader r = new CsvReader("2\n1\n", ",", "\n", false);
    r.getSortKeys().add(new SortKey(0, false));
    assertEquals(List.of(List.of("1"), List.of("2")), rows(r.getAllRecords()));
  }

  @Test
  void filtersKeepHeaderAndMatchingRows() throws Exception {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    // Keeps the header and only the rows whose name column equals "a".
    r.getFilters().add(new RowFilter(r.indexOfHeader("name"), "a"));
    assertEquals(List.of(List.of("id", "name"), List.of("1", "a")), rows(r.getAllRecords()));
  }

  @Test
  void selectedColumnsPruneEveryRow() throws Exception {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    r.getSelectedColumns().add(r.indexOfHeader("name"));
    assertEquals(List.of("name"), r.getSelectedHeaders());
    assertEquals(List.of(List.of("name"), List.of("b"), List.of("a")), rows(r.getAllRecords()));
    // Selection shapes only the records; getRows still holds both fields of row 1.
    assertEquals(List.of("2", "b"), r.getRows().get(1));
  }

  @Test
  void pagesRecordsAfterHeader() throws Exception {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    // The start index counts from the first data row, so start 1 with count 1 gives the second
    // data row, and count 0 gives only the header.
    assertEquals(List.of(List.of("id", "name"), List.of("1", "a")), rows(r.getRecords(1, 1)));
    assertEquals(List.of(List.of("id", "name")), rows(r.getRecords(0, 0)));
    // A start past the last data row, a negative start, a count below -1, or empty input each give
    // null instead of a list.
    assertNull(r.getRecords(2, -1));
    assertNull(r.getRecords(-1, -1));
    assertNull(r.getRecords(0, -2));
    assertNull(new CsvReader("", ",", "\n", true).getRecords(0, -1));
  }

  @Test
  void parsesQuotesWithOneAndMultiCharacterSeparators() throws Exception {
    // Quoted fields may contain the field separator, doubled quotes and a record separator.
    String csv = "a,b\n\"x,1\",\"say \"\"hi\"\"\"\n\"two\nlines\",z";
    List<List<String>> expected = List.of(List.of("a", "b"), List.of("x,1", "say \"hi\""), List.of("two\nlines", "z"));
    assertEquals(expected, rows(new CsvReader(csv, ",", "\n", true).getAllRecords()));
    // Two-character separators follow the same quoting rules.
    String crlf = "a;;b\r\n\"x;;1\";;\"say \"\"hi\"\"\"\r\n\"two\r\nlines\";;z";
    List<List<String>> expected2 = List.of(List.of("a", "b"), List.of("x;;1", "say \"hi\""), List.of("two\r\nlines", "z"));
    assertEquals(expected2, rows(new CsvReader(crlf, ";;", "\r\n", true).getAllRecords()));
  }

  @Test
  void namesBlankAndDuplicateHeadersAndPadsShortRows() throws Exception {
    // Headers are lowercased, and a blank header becomes c plus its 1-based position. Repeats of a
    // name get suffixes 1 and 2, and rows shorter than the header are padded with nulls.
    CsvReader r = new CsvReader("Name, ,name,NAME\n1\n", ",", "\n", true);
    assertEquals(List.of("name", "c2", "name1", "name2"), r.getHeaders());
    assertEquals(java.util.Arrays.asList("1", null, null, null), r.getRows().get(1));
    // Without a header row, columns are named c1, c2 and so on.
    assertEquals(List.of("c1", "c2"), new CsvReader("1,2\n", ",", "\n", false).getHeaders());
  }

  @Test
  void unknownHeaderIsAnError() {
    CsvReader r = new CsvReader(CSV, ",", "\n", true);
    // An unknown column name throws DataServiceException, and the message names that column.
    DataServiceException e = assertThrows(DataServiceException.class, () -> r.indexOfHeader("missing"));
    assertTrue(e.getMessage().contains("missing"));
  }
}
