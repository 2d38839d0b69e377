/*
 * Wraps a Date and reads and writes it in GMT. parse tries a fixed list of patterns, most specific
 * first, while format and toDateTimeString print with a given pattern.
 */
package MisaRix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date in GMT, written in date patterns.
 */
public class DateUtil {
  private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
  private final Date date;

  public DateUtil(Date date) {
    this.date = date;
  }

  public DateUtil(int year, int month, int day) throws ODataException {
    GregorianCalendar calendar = new GregorianCalendar(GMT);
    // Because the calendar is not lenient, a day such as February 30 makes getTime throw instead
    // of rolling over into March.
    calendar.setLenient(false);
    calendar.clear();
    // Calendar months are 0-based, so month 3 becomes 2 for March.
    calendar.set(year, month - 1, day);
    try {
      this.date = calendar.getTime();
    } catch (IllegalArgumentException ex) {
      throw new ODataException("date", "The date " + year + "-" + month + "-" + day + " is not valid.");
    }
  }

  /**
   * Reads a GMT date written as yyyy-MM-dd, optionally followed by 'T' or a space and
   * HH:mm[:ss[.fraction]].
   */
  public static DateUtil parse(String text) throws ODataException {
    String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    String t = text == null ? "" : text.trim();
    int dot = t.lastIndexOf('.');
    // SSS reads the fraction as a count of milliseconds, so digits past the third are cut:
    // "12:00:00.1234567" becomes "12:00:00.123".
    if (dot > 0 && t.length() - dot > 4) {
      t = t.substring(0, dot + 4);
    }
    for (int i = 0; i < patterns.length; i++) {
      SimpleDateFormat f = new SimpleDateFormat(patterns[i]);
      f.setTimeZone(GMT);
      f.setLenient(false);
      java.text.ParsePosition pos = new java.text.ParsePosition(0);
      Date d = f.parse(t, pos);
      // A pattern counts only when it consumes the whole text, so "2020-01-02T10:30:45" is not
      // taken by "yyyy-MM-dd" as a prefix.
      if (d != null && pos.getIndex() == t.length()) {
        return new DateUtil(d);
      }
    }
    throw new ODataException("date", "The date '" + text + "' is not valid.");
  }

  public String toDateTimeString() {
    return format("yyyy-MM-dd HH:mm:ss");
  }

  public String format(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(GMT);
    return f.format(date);
  }
}
