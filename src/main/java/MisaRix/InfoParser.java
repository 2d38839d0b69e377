/*
 * Walks the text left to right, handing each run of text to the handler and choosing a branch for
 * the markup at each '<'. Comments, processing instructions and declarations are skipped, CDATA
 * goes out as raw text, closing tags go to onTagClose, and any other tag goes through readTag.
 * readTag fills state.attributes and then calls readSection, so the handler reads a tag's
 * attributes from the shared state during that call. Every problem passes through warn, which the
 * lenient flag turns from a throw into a warning.
 */
package MisaRix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Reads info text and scripts: tags with their attributes, text, comments, CDATA and processing
 * instructions. Attribute values may be quoted with ' or " or, as in the functions' info, not
 * quoted at all. Entities (&amp;lt; &amp;#65;...) are decoded in values and text. A lenient parser
 * reports malformed text to the error handler's onWarning and goes on; a strict one throws.
 */
public class InfoParser {
  /** Holds the attributes of the tag being read. */
  public ParseState state = new ParseState();
  private final ParseHandler handler;
  private final ParseHandler errors;
  /**
   * False by default, so a parse throws at its first problem unless setLenient(true) is called
   * before it.
   */
  private boolean lenient = false;

  /**
   * @param handler Receives the tags and text.
   * @param errors Receives the warnings of a lenient parse.
   */
  public InfoParser(ParseHandler handler, ParseHandler errors) {
    this.handler = handler;
    this.errors = errors;
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void parseFile(String path) throws ODataException {
    String text;
    try {
      // The whole file is read into memory as UTF-8, and any failure to read it, a missing file
      // included, becomes an ODataException with code "rsb:parse".
      text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      throw new ODataException("rsb:parse", "The file '" + path + "' could not be read: " + ExceptionFormatter.format(ex));
    }
    parse(text);
  }

  public void parse(String text) throws ODataException {
    int pos = 0;
    int len = text.length();
    while (pos < len) {
      // Everything before the next '<', or up to the end, goes out as one decoded text piece: for
      // "ab<x>" that is "ab", and then tag x is read.
      int lt = text.indexOf('<', pos);
      if (lt < 0) {
        lt = len;
      }
      if (lt > pos) {
        handler.onText(decode(text.substring(pos, lt)));
      }
      if (lt >= len) {
        break;
      }
      if (text.startsWith("<!--", lt)) {
        pos = skipTo(text, lt, "-->");
      } else if (text.startsWith("<![CDATA[", lt)) {
        // CDATA content is not entity-decoded; 9 is the length of "<![CDATA[" and 3 that of "]]>".
        // In lenient mode an unclosed section takes the rest of the text.
        int end = text.indexOf("]]>", lt);
        if (end < 0) {
          warn(lt, "The CDATA section is not closed.");
          end = len;
        }
        handler.onText(text.substring(lt + 9, end));
        pos = Math.min(len, end + 3);
      } else if (text.startsWith("<?", lt) || text.startsWith("<!", lt)) {
        // This test comes after the "<!--" and "<![CDATA[" tests so those are not swallowed here;
        // "<!DOCTYPE x>" is skipped up to just after its '>'.
        pos = skipTo(text, lt, ">");
      } else if (text.startsWith("</", lt)) {
        int end = text.indexOf('>', lt);
        if (end < 0) {
          warn(lt, "The closing tag is not ended.");
          end = len;
        }
        // The closing name is trimmed but, unlike an opening tag, is not split into prefix and
        // local name.
        handler.onTagClose(text.substring(lt + 2, end).trim());
        pos = Math.min(len, end + 1);
      } else {
        pos = readTag(text, lt);
      }
    }
  }

  private int skipTo(String text, int from, String end) throws ODataException {
    int i = text.indexOf(end, from);
    if (i < 0) {
      warn(from, "The markup is not closed.");
      return text.length();
    }
    return i + end.length();
  }

  /** Reads the tag that starts at lt and returns the position after it. */
  private int readTag(String text, int lt) throws ODataException {
    int len = text.length();
    int i = lt + 1;
    int start = i;
    while (i < len && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>' && !text.startsWith("/>", i)) {
      i++;
    }
    String qname = text.substring(start, i);
    if (qname.length() == 0) {
      warn(lt, "A '<' is not followed by a tag name.");
      // In lenient mode a stray '<' is kept as text and the scan resumes after it: "a < b" yields
      // "a ", "<" and " b".
      handler.onText("<");
      return lt + 1;
    }
    Vector attrs = new Vector();
    boolean empty = false;
    boolean closed = false;
    while (i < len) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '>') {
        i++;
        closed = true;
        break;
      } else if (text.startsWith("/>", i)) {
        i += 2;
        empty = true;
        closed = true;
        break;
      } else {
        int ns = i;
        while (i < len && !Character.isWhitespace(text.charAt(i)) && "=>".indexOf(text.charAt(i)) < 0 && !text.startsWith("/>", i)) {
          i++;
        }
        String aname = text.substring(ns, i);
        while (i < len && Character.isWhitespace(text.charAt(i))) {
          i++;
        }
        String value = "";
        if (i < len && text.charAt(i) == '=') {
          i++;
          while (i < len && Character.isWhitespace(text.charAt(i))) {
            i++;
          }
          if (i < len && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
            // The value must end with the same quote it opened with, so the other kind may appear
            // inside, as in title="it's".
            int end = text.indexOf(text.charAt(i), i + 1);
            if (end < 0) {
              warn(i, "The value of '" + aname + "' is not closed.");
              end = len;
            }
            value = text.substring(i + 1, end);
            i = Math.min(len, end + 1);
          } else {
            int vs = i;
            while (i < len && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>') {
              i++;
            }
            // An unquoted value runs to a space or '>'; a '/' right before '>' ends the tag.
            if (i > vs && i < len && text.charAt(i) == '>' && text.charAt(i - 1) == '/') {
              // For a=b/> the value is "b" and i is left on the '/', so the next pass sees "/>"
              // and marks the tag empty.
              i--;
            }
            value = text.substring(vs, i);
          }
        } else {
          // In lenient mode the attribute is still added, with "" as its value.
          warn(ns, "The attribute '" + aname + "' has no value.");
        }
        int colon = aname.indexOf(':');
        // "x:id" gives prefix "x" and local name "id"; with no colon, colon + 1 is 0, so the
        // prefix is "" and the local name is the whole name.
        attrs.add(new ParseToken(colon < 0 ? "" : aname.substring(0, colon), aname.substring(colon + 1), decode(value)));
      }
    }
    if (!closed) {
      warn(lt, "The tag '" + qname + "' is not closed.");
    }
    int colon = qname.indexOf(':');
    // The field is replaced for each tag and never cleared, so the attributes are only current for
    // the tag just reported.
    state.attributes = attrs;
    handler.readSection(colon < 0 ? "" : qname.substring(0, colon), qname.substring(colon + 1), qname, empty);
    return i;
  }

  private void warn(int pos, String message) throws ODataException {
    if (!lenient) {
      throw new ODataException("rsb:parse", message + " (at " + pos + ")");
    }
    // pos is the character offset into the parsed text where the problem starts.
    errors.onWarning(pos, message);
  }

  private static String decode(String s) {
    if (s.indexOf('&') < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      // An '&' with no later ';' is copied as it is.
      int semi = c == '&' ? s.indexOf(';', i) : -1;
      if (semi < 0) {
        sb.append(c);
        i++;
        continue;
      }
      String ent = s.substring(i + 1, semi);
      String rep = null;
      if (ent.equals("lt")) rep = "<";
      else if (ent.equals("gt")) rep = ">";
      else if (ent.equals("amp")) rep = "&";
      else if (ent.equals("quot")) rep = "\"";
      else if (ent.equals("apos")) rep = "'";
      else if (ent.startsWith("#")) {
        try {
          int cp = ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
          rep = new String(Character.toChars(cp));
        } catch (RuntimeException ex) {
          rep = null;
        }
      }
      // Unknown names such as "&nbsp;", and numbers that fail to parse or are not valid code
      // points, are left in place: only the '&' is copied and the scan goes on after it. "&#65;"
      // and "&#x41;" both give "A".
      if (rep == null) {
        sb.append(c);
        i++;
      } else {
        sb.append(rep);
        i = semi + 1;
      }
    }
    return sb.toString();
  }
}
