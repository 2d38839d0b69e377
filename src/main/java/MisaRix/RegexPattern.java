package MisaRix;

import java.util.regex.Pattern;

class RegexPattern
{
  // option flags
  public static final int NONE             = 0;
  /**
   * Options are bit flags and can be ORed, e.g. IGNORE_CASE | MULTI_LINE is 6.
   */
  public static final int DOT_ALL          = 1;
  public static final int MULTI_LINE       = 2;
  public static final int IGNORE_CASE      = 4;

  // Java flags
  private int flags = NONE;
  private Pattern pattern = null;

  public RegexPattern(String pattern) {
    this(pattern, NONE);
  }

  public RegexPattern(String pattern, int opts) {
    if ((opts & DOT_ALL) == DOT_ALL) {
      flags |= Pattern.DOTALL;
    } if ((opts & MULTI_LINE) == MULTI_LINE) {
      flags |= Pattern.MULTILINE;
    } if ((opts & IGNORE_CASE) == IGNORE_CASE) {
      flags |= Pattern.CASE_INSENSITIVE;
    }
    // Throws PatternSyntaxException for an invalid expression.
    this.pattern = Pattern.compile(pattern, this.flags);
  }

  public String getPattern() {
    return pattern.pattern();
  }

  public boolean matches(String input) {
    // The whole input must match, unlike find().
    return pattern.matcher(input).matches();
  }

  public RegexMatcher matcher(String input) {
    return new RegexMatcher(input, pattern.matcher(input));
  }

  /**
   * Replaces only the first match with the replacement string
   * @param value          the string to search
   * @param regularExpression the regular expression to match
   * @param replacement    the string to replace the first match
   * @return               the string having replaced the first match
   */
  public static String replaceFirstMatch(String value,
    String regularExpression, String replacement)
  {
    // create pattern
    RegexPattern pattern = new RegexPattern(regularExpression);
    // parse and execute pattern
    RegexMatcher matcher = pattern.matcher(value);

    // With no match the input is returned unchanged.
    if (!matcher.find())
    {
      return value;
    }
    else
    {
      // Only the first match is replaced. Later matches stay as they are.
      return matcher.replaceFirst(replacement);
    }
  }

}
