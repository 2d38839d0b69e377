package MisaRix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The attribute table of a hash based PropertyBag: names are taken as given and reached through a
 * key index map (name -> Integer index) into a value list whose entries are a String (one value),
 * a Vector of Strings (several values) or null. Beside it the table keeps the bag's own list of
 * plain values. A flagged table compares names without case, so it keeps them lower-cased.
 */
public class IndexedAttrTable {

  private boolean flagged;
  private HashMap keyIndex = new HashMap();
  private Vector valueList = new Vector();
  private Vector values = new Vector();

  public IndexedAttrTable(boolean flagged) {
    this.flagged = flagged;
  }

  /** A new table with the same flag, names, values and plain values, in new containers. */
  public static IndexedAttrTable copy(IndexedAttrTable from) {
    IndexedAttrTable t = new IndexedAttrTable(from.flagged);
    t.setKeyIndexMap(from.keyIndex);
    t.setValueList(from.valueList);
    t.values = new Vector(from.values);
    return t;
  }

  public boolean isFlagSet() {
    return flagged;
  }

  /** Setting the flag lower-cases the names already held; of names that then meet, one is kept. */
  public void setFlag(boolean val) {
    flagged = val;
    if (val) {
      setKeyIndexMap(keyIndex);
    }
  }

  private String key(String name) {
    return flagged && name != null ? name.toLowerCase() : name;
  }

  public Vector getValues() {
    return values;
  }

  public void setValues(Vector v) {
    values = v == null ? new Vector() : new Vector(v);
  }

  public HashMap getKeyIndexMap() {
    return keyIndex;
  }

  public void setKeyIndexMap(HashMap map) {
    keyIndex = new HashMap();
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      keyIndex.put(key((String)e.getKey()), e.getValue());
    }
  }

  public Vector getValueList() {
    return valueList;
  }

  /** Takes a copy of the list; a Vector entry is copied too. */
  public void setValueList(Vector list) {
    valueList = new Vector();
    for (int i = 0; i < list.size(); i++) {
      Object o = list.elementAt(i);
      valueList.add(o instanceof Vector ? new Vector((Vector)o) : o);
    }
  }

  /** The 0-based index of the name, or -1. */
  public int getKeyIndex(String attr) {
    Integer i = (Integer)keyIndex.get(key(attr));
    return i == null ? -1 : i.intValue();
  }

  /** The raw entry at index: a String, a Vector or null. */
  public Object getValue(int index) {
    return valueList.elementAt(index);
  }

  /** The arrayIndex-th (0-based) value at index, or null when either index is out of range. */
  public String getValue(int index, int arrayIndex) {
    if (index < 0 || index >= valueList.size() || arrayIndex < 0) {
      return null;
    }
    Object o = valueList.elementAt(index);
    if (o instanceof Vector) {
      Vector v = (Vector)o;
      return arrayIndex < v.size() ? (String)v.elementAt(arrayIndex) : null;
    }
    return arrayIndex == 0 ? (String)o : null;
  }

  /** The values of the name as a Vector (a one-value entry gives a new Vector), or null. */
  public Vector findValues(String mName) {
    int i = getKeyIndex(mName);
    if (i < 0 || valueList.elementAt(i) == null) {
      return null;
    }
    Object o = valueList.elementAt(i);
    if (o instanceof Vector) {
      return (Vector)o;
    }
    Vector v = new Vector();
    v.add(o);
    return v;
  }

  private void set(String name, Object val) {
    int i = getKeyIndex(name);
    if (i < 0) {
      keyIndex.put(key(name), Integer.valueOf(valueList.size()));
      valueList.add(val);
    }
    else {
      valueList.set(i, val);
    }
  }

  /** Adds a value: a new name gets a String entry, a second value turns it into a Vector. */
  public void addValue(String mName, String val) {
    int i = getKeyIndex(mName);
    Object o = i < 0 ? null : valueList.elementAt(i);
    if (o == null) {
      set(mName, val);
    }
    else if (o instanceof Vector) {
      ((Vector)o).add(val);
    }
    else {
      Vector v = new Vector();
      v.add(o);
      v.add(val);
      valueList.set(i, v);
    }
  }

  public void putValue(String key, String val) {
    set(key, val);
  }

  public void putValues(String key, Vector val) {
    set(key, val);
  }

  /** Names are taken as given, so this replaces the entry of mName with val. */
  public boolean setAttr(String mName, String val, boolean fEmbedParents) {
    set(mName, val);
    return true;
  }

  /** Puts every held name that matches ad into map. */
  public void collectAttrs(AttrDef ad, HashMap map, boolean fEmbedParents) {
    for (Iterator it = keyIndex.keySet().iterator(); it.hasNext();) {
      String k = (String)it.next();
      if (ad.matches(k)) {
        map.put(k, k);
      }
    }
  }

  /** The names in index order; an index no name reaches holds null. */
  private String[] namesByIndex() {
    String[] byIndex = new String[valueList.size()];
    for (Iterator it = keyIndex.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      byIndex[((Integer)e.getValue()).intValue()] = (String)e.getKey();
    }
    return byIndex;
  }

  /** Keeps only the named entries, renumbering them in their old order; null keeps all. */
  public void retainAttributes(Vector names) {
    if (names == null) {
      return;
    }
    String[] byIndex = namesByIndex();
    Vector old = valueList;
    keyIndex = new HashMap();
    valueList = new Vector();
    for (int i = 0; i < byIndex.length; i++) {
      if (byIndex[i] != null && names.contains(byIndex[i])) {
        keyIndex.put(byIndex[i], Integer.valueOf(valueList.size()));
        valueList.add(old.elementAt(i));
      }
    }
  }

  /** Adds the other table's values after ours, name by name, and its plain values after ours. */
  public void append(IndexedAttrTable other) {
    String[] names = other.namesByIndex();
    for (int n = 0; n < names.length; n++) {
      String k = names[n];
      Vector v = k == null ? null : other.findValues(k);
      if (v != null) {
        for (int i = 0; i < v.size(); i++) {
          addValue(k, (String)v.elementAt(i));
        }
      }
    }
    values.addAll(other.values);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    String[] names = namesByIndex();
    for (int n = 0; n < names.length; n++) {
      Vector v = names[n] == null ? null : findValues(names[n]);
      if (v != null) {
        for (Object val : v) {
          sb.append(names[n]).append('=').append(val).append('\n');
        }
      }
    }
    for (Object val : values) {
      sb.append(val).append('\n');
    }
    return sb.toString();
  }
}
