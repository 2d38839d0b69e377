/*
 * Calls the SQL function classes directly with string arguments; each returns a string or throws
 * ODataException whose message or code names the bad input.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
  @Test
  void atan() throws Exception {
    AtanFunction f = new AtanFunction();
    assertEquals("0.7853981633974483", f.evaluate(new String[] {"1"}));
    assertTrue(assertThrows(ODataException.class, () -> f.evaluate(new String[] {"x"})).getMessage().contains("ATAN"));
    assertEquals("You must set one parameter.", assertThrows(ODataException.class, () -> f.evaluate(new String[0])).getMessage());
  }

  @Test
  void dateFromParts() throws Exception {
    DateFromPartsFunction f = new DateFromPartsFunction();
    // 2024 is a leap year, so February 29 is valid and formatted with a zero time. The same day in
    // 2023 is rejected.
    assertEquals("2024-02-29 00:00:00", f.evaluate(new String[] {"2024", "2", "29"}));
    ODataException ex = assertThrows(ODataException.class, () -> f.evaluate(new String[] {"2024", "x", "1"}));
    assertEquals("Month is not a valid value.", ex.getMessage());
    assertEquals("DATEFROMPARTS", ex.getCode());
    assertThrows(ODataException.class, () -> f.evaluate(new String[] {"2023", "2", "29"}));
  }

  @Test
  void right() throws Exception {
    RightFunction f = new RightFunction();
    assertEquals("llo", f.evaluate(new String[] {"hello", "3"}));
    // A count beyond the length returns the whole string rather than failing, while a negative
    // count is an error.
    assertEquals("hello", f.evaluate(new String[] {"hello", "9"}));
    assertEquals("You must provide a positive number for the characters to count.",
        assertThrows(ODataException.class, () -> f.evaluate(new String[] {"hello", "-1"})).getMessage());
  }

  @Test
  void fromUnixTime() throws Exception {
    FromUnixTimeFunction f = new FromUnixTimeFunction();
    // 86400 seconds is one day after the epoch. The second argument is a date pattern, and with
    // "false" as the third the value 86400000 gives the same day, so it is read as milliseconds.
    // An empty pattern keeps the default format.
    assertEquals("1970-01-02 00:00:00", f.evaluate(new String[] {"86400"}));
    assertEquals("1970/01/02", f.evaluate(new String[] {"86400", "yyyy/MM/dd"}));
    assertEquals("1970-01-02 00:00:00", f.evaluate(new String[] {"86400000", "", "false"}));
  }

  @Test
  void capitalizeAll() throws Exception {
    CapitalizeAllFunction f = new CapitalizeAllFunction();
    // A letter after a period is capitalized just as one after a space, and null yields "".
    assertEquals("Hello World.Foo", f.format("hello world.foo", new String[0]));
    assertEquals("", f.format(null, new String[0]));
  }
}
