/*
 * Capitalizes the first letter of each word in an attribute value and leaves every other character
 * as it is.
 */
package MisaRix;

public class CapitalizeAllFunction extends StringFunction implements CustomFunction {
  public String getInfo() {
    return "<rsb:info title='[rss:attr | capitalizeall()]' desc='Returns the original attribute value with the first character of all words capitalized.'>" +
        "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
        "<output desc='The attribute value with the first letter of all words capitalized.'/>"+
        "</rsb:info>";
  }

  @Override
  public String format(String str2evaluate, String[] args) throws ODataException {
    if (InfoUtil.isEmpty(str2evaluate)) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    char[] chars = str2evaluate.toCharArray();
    // Starts true so the first letter of the input is capitalized.
    boolean first = true;
    for (int i=0;i < chars.length;i++) {
      char c = chars[i];
      // A non-letter keeps the flag set, so "1st place" becomes "1St Place".
      if (first && Character.isLetter(c)) {
        sb.append(Character.toUpperCase(c));
        first = false;
      }
      else {
        sb.append(c);  
      }
      // Only space, period, double quote, CR and LF start a new word, so "a-b c" becomes "A-b C".
      if (c == ' ' || c == '.' || c == '"' || c=='\r' || c=='\n') {
        first = true;
      }
    }
    return sb.toString();
  }
}
