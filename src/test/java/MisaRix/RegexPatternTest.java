/*
 * Checks that RegexPattern.matches needs the whole input to match, that option flags can be ORed
 * together, and that replaceFirstMatch changes only the first match.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegexPatternTest {
  @Test
  void matchesWholeInputWithOptions() {
    RegexPattern p = new RegexPattern("a+", RegexPattern.IGNORE_CASE);
    assertTrue(p.matches("AAA"));
    assertFalse(p.matches("AAAb"));
    assertFalse(new RegexPattern("a+").matches("AAA"));
    assertTrue(new RegexPattern("a.b", RegexPattern.DOT_ALL).matches("a\nb"));
    // ORed options: both apply
    RegexPattern both = new RegexPattern("^b.c$", RegexPattern.DOT_ALL | RegexPattern.MULTI_LINE);
    // find is used because ^ and $ must match at the line breaks inside the text.
    assertTrue(both.matcher("a\nb\nc").find());
  }

  @Test
  void replacesFirstMatchOnly() {
    assertEquals("a-bX", RegexPattern.replaceFirstMatch("aXbX", "X", "-"));
    assertEquals("abc", RegexPattern.replaceFirstMatch("abc", "X", "-"));
  }
}
