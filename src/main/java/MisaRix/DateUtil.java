package MisaRix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
    calendar.setLenient(false);
    calendar.clear();
    calendar.set(year, month - 1, day);
    try {
      this.date = calendar.getTime();
    } catch (IllegalArgumentException ex) {
      throw new ODataException("date", "The date " + year + "-" + month + "-" + day + " is not valid.");
    }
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
