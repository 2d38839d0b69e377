package MisaRix;

import java.util.Vector;

/**
 * The output settings of the current request: the format and its options (set by
 * RestContext.applyFormat), the writer, and a whole response body when one was built in full.
 */
public class OutputInfo {
  /** The output format name ("json", "soap", "infoxml"...); null for the default form. */
  public String format = null;
  /** "info" when the operation's meta-information is asked for instead of a run. */
  public String infoMode = null;
  /** The jsonp callback name. */
  public String callback = null;
  public boolean compactTable = false;
  public boolean gadgetMode = false;
  /** The value given with @csize. */
  public String csize = null;
  /** The value given with the FormatKeys.OPTION input. */
  public String optionValue = null;
  /** The name of the outermost operation run. */
  public String operationName = null;
  /** The request path, against which the inputs' sources are resolved. */
  public String path = null;
  /** The writer that sends the items to the response (a DefaultWriter). */
  public OutputWriter writer = null;
  /** The names of the items added with RestContext.addItem. */
  public Vector addedItems = new Vector();
  /** A response built in full (the info formats); when set it is sent instead of the items. */
  public byte[] output = null;
  /** Format options set by name (see InfoUtil.applyFormatOptions, hasFlag, setFlag). */
  public Vector flags = new Vector();
}
