package MisaRix;

import java.util.Vector;

/**
 * Reads posted OData Atom entries into items through AtomEntry.
 */
class AtomPostData {
  /**
   * Adds each property of the entry to the bag under its path name; a null property gets no value.
   */
  static void read(String data, PropertyBag pb) throws DataServiceException {
    nw root;
    try {
      root = nw.parse(data);
    } catch (Exception ex) {
      throw new DataServiceException("rsb:postdata", "The posted data is not an Atom entry: " + ExceptionFormatter.format(ex));
    }
    Vector props = new AtomEntry(root, null, 0, "entry", "").getProperties();
    for (int i = 0; props != null && i < props.size(); i++) {
      st p = (st)props.elementAt(i);
      pb.addAttrValue(p.b(), p.e() ? null : p.c());
    }
  }
}
