package MisaRix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The attribute table of a vector based PropertyBag: each attribute name ("group:name") maps to the
 * Vector of its string values, in insertion order. Beside it the table keeps the bag's own list of
 * plain values. A flagged table compares names without case, so it keeps them lower-cased.
 */
public class HashAttrTable {

  private boolean flagged;
  private HashMap attrs = new LinkedHashMap();
  private Vector values = new Vector();

  public HashAttrTable(boolean flagged) {
    this.flagged = flagged;
  }

  /** A new table with the same flag, values and attributes; the value lists are new Vectors. */
  public static HashAttrTable copy(HashAttrTable from) {
    HashAttrTable t = new HashAttrTable(from.flagged);
    for (Iterator it = from.attrs.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      t.attrs.put(e.getKey(), new Vector((Vector)e.getValue()));
    }
    t.values = new Vector(from.values);
    return t;
  }

  public boolean isFlagSet() {
    return flagged;
  }

  /** Setting the flag lower-cases the names already held; values of names that then meet join. */
  public void setFlag(boolean val) {
    flagged = val;
    if (val) {
      HashMap old = attrs;
      attrs = new LinkedHashMap();
      join(old);
    }
  }

  /** Adds the values of each name in from after the values this table holds under that name. */
  private void join(HashMap from) {
    for (Iterator it = from.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      Vector v = (Vector)attrs.get(key((String)e.getKey()));
      if (v == null) {
        attrs.put(key((String)e.getKey()), new Vector((Vector)e.getValue()));
      }
      else {
        v.addAll((Vector)e.getValue());
      }
    }
  }

  private String key(String name) {
    return flagged && name != null ? name.toLowerCase() : name;
  }

  private AttrDef parse(String mName) throws ODataException {
    AttrDef ad = InfoUtil.parseAttrDef(mName, flagged);
    if (ad == null || ad.wildcard) {
      throw new ODataException("rsb:item", "Invalid attribute name: '" + mName + "'.");
    }
    return ad;
  }

  public Vector getValues() {
    return values;
  }

  public void setValues(Vector v) {
    values = v == null ? new Vector() : new Vector(v);
  }

  /** Adds a value to the end of the attribute's values ("name" or "name#"). */
  public void addValue(String mName, String val) throws ODataException {
    AttrDef ad = parse(mName);
    if (ad.hasCardinal) {
      throw new ODataException("rsb:item", "Invalid attribute name: '" + mName + "'.");
    }
    Vector v = (Vector)attrs.get(ad.baseName);
    if (v == null) {
      v = new Vector();
      attrs.put(ad.baseName, v);
    }
    v.add(val);
  }

  /** Replaces all values of the key, taken as given, with the one value. */
  public void putValue(String key, String val) {
    Vector v = new Vector();
    v.add(val);
    attrs.put(key(key), v);
  }

  /** Stores the Vector itself as the key's values; a null Vector removes the key. */
  public void putValues(String key, Vector val) {
    if (val == null) {
      attrs.remove(key(key));
    }
    else {
      attrs.put(key(key), val);
    }
  }

  /** The live value list of the key, or null when the table does not hold it. */
  public Vector findValues(String mName) {
    return (Vector)attrs.get(key(mName));
  }

  /**
   * "name" replaces all values with val; "name#n" sets the n-th value, or adds it when n is one
   * past the last. A cardinal further out sets nothing and gives false. Parents are not kept by
   * the table, so fEmbedParents does not change what is set.
   */
  public boolean setAttr(String mName, String val, boolean fEmbedParents) throws ODataException {
    AttrDef ad = parse(mName);
    if (!ad.hasCardinal) {
      putValue(ad.baseName, val);
      return true;
    }
    if (ad.cardinal == -1) {
      throw new ODataException("rsb:item", "Invalid attribute name: '" + mName + "'.");
    }
    Vector v = (Vector)attrs.get(ad.baseName);
    int size = v == null ? 0 : v.size();
    if (ad.cardinal > size + 1) {
      return false;
    }
    if (v == null) {
      v = new Vector();
      attrs.put(ad.baseName, v);
    }
    if (ad.cardinal == size + 1) {
      v.add(val);
    }
    else {
      v.set(ad.cardinal - 1, val);
    }
    return true;
  }

  /** Puts every held name that matches ad (and has the cardinal ad asks for) into map. */
  public void collectAttrs(AttrDef ad, HashMap map, boolean fEmbedParents) {
    for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      String k = (String)e.getKey();
      if (ad.matches(k) && (!ad.hasCardinal || ((Vector)e.getValue()).size() >= ad.cardinal)) {
        map.put(k, k);
      }
    }
  }

  /** Keeps only the named attributes; null keeps all. */
  public void retainAttributes(Vector names) {
    if (names != null) {
      attrs.keySet().retainAll(names);
    }
  }

  /** Adds the other table's attribute values after ours, and its plain values after ours. */
  public void append(HashAttrTable other) {
    join(other.attrs);
    values.addAll(other.values);
  }

  public HashMap getAttributeHash() {
    return attrs;
  }

  /**
   * Replaces the attributes with a copy of hash. A String value becomes a one-value list; any
   * other value than a String or a Vector of them is refused.
   */
  public void setAttributeHash(HashMap hash) throws ODataException {
    HashMap n = new LinkedHashMap();
    for (Iterator it = hash.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      Vector v;
      if (e.getValue() instanceof Vector) {
        v = new Vector((Vector)e.getValue());
      }
      else if (e.getValue() instanceof String) {
        v = new Vector();
        v.add(e.getValue());
      }
      else {
        throw new ODataException("rsbVectorItem", "Unsupported value for the attribute '" + e.getKey() + "'.");
      }
      n.put(key((String)e.getKey()), v);
    }
    attrs = n;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      for (Object val : (Vector)e.getValue()) {
        sb.append(e.getKey()).append('=').append(val).append('\n');
      }
    }
    for (Object val : values) {
      sb.append(val).append('\n');
    }
    return sb.toString();
  }
}
