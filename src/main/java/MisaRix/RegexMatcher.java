package MisaRix;

import java.util.regex.Matcher;

/**
 * The matcher of a RegexPattern over one input.
 */
class RegexMatcher
{
  private Matcher matcher;

  public RegexMatcher(String input, Matcher matcher)
  {
    this.matcher = matcher;
  }

  public boolean find()
  {
    return matcher.find();
  }

  public String replaceFirst(String replacement)
  {
    return matcher.replaceFirst(replacement);
  }
}
