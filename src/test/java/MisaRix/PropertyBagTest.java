/*
 * Tests the naming rules of PropertyBag: a #n suffix picks the nth value counting from 1, #* picks
 * the last, and * may stand for a prefix or a local name in name listings. Lookups fall through to
 * parent bags depth-first and stop on cycles. The tests also cover copy, duplicate and subset, a
 * position-based mode turned on by switchType, namespace mappings kept apart from values, and
 * case-insensitive lookup after setFlag(true).
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PropertyBagTest {
  /**
   * Takes alternating names and values; addAttrValue appends, so a repeated name gains a value
   * instead of replacing it.
   */
  private static PropertyBag bag(String... nameValues) throws Exception {
    PropertyBag pb = new PropertyBag();
    for (int i = 0; i < nameValues.length; i += 2) {
      pb.addAttrValue(nameValues[i], nameValues[i + 1]);
    }
    return pb;
  }

  @Test
  void valuesByNameCardinalAndCount() throws Exception {
    PropertyBag pb = bag("data:x", "1", "data:x", "2", "y", "3");
    // #2 picks the second value; #3 is past the end and gives null, not an error.
    assertEquals("2", pb.getAttr("data:x#2"));
    assertNull(pb.getAttr("data:x#3"));
    // A plain name holding two values is ambiguous, so getAttr throws.
    ODataException ex = assertThrows(ODataException.class, () -> pb.getAttr("data:x"));
    assertTrue(ex.getMessage().startsWith("More than one value"));
    // #* picks the last value, here "2".
    assertEquals("2", pb.getAttr("data:x#*"));
    assertEquals(2, pb.getAttrCount("data:x"));
    // Counts follow the selector: #2 counts 1, #3 counts 0, #* counts all 2.
    assertEquals(1, pb.getAttrCount("data:x#2"));
    assertEquals(0, pb.getAttrCount("data:x#3"));
    assertEquals(2, pb.getAttrCount("data:x#*"));
    // The int overload counts from 1 here, so 2 is the second value and 0 is rejected below.
    assertEquals("2", pb.getAttr("data:x", 2));
    // a name without a group is looked up without one
    assertEquals("3", pb.getAttr("y"));
    // The prefix is part of the name, so plain x does not match data:x.
    assertNull(pb.getAttr("x"));
    // unparsable names
    assertNull(pb.getAttr("data:x#0"));
    assertThrows(ODataException.class, () -> pb.getAttrCount("data:*"));
    assertThrows(ODataException.class, () -> pb.getAttr("data:x#1", 1));
    assertThrows(ODataException.class, () -> pb.getAttr("data:x", 0));
    assertThrows(ODataException.class, () -> pb.addAttrValue("data:x#1", "v"));
  }

  @Test
  void setAttrByCardinal() throws Exception {
    PropertyBag pb = bag("a", "1", "a", "2");
    // Setting #2 replaces that value; #3, one past the end, appends.
    pb.setAttr("a#2", "two");
    pb.setAttr("a#3", "three");
    assertEquals(new Vector<>(List.of("1", "two", "three")), pb.findValues("a", false));
    // trySetAttr returns false instead of throwing: #5 would leave a gap after three values, and a
    // wildcard name cannot be set.
    assertFalse(pb.trySetAttr("a#5", "x"));
    assertFalse(pb.trySetAttr("a:*", "x"));
    // A plain name replaces every value with one.
    pb.setAttr("a", "only");
    assertEquals("only", pb.getAttr("a"));
    // A Vector value cannot be set at a cardinal.
    assertThrows(ODataException.class, () -> pb.setAttr("a#1", new Vector<>()));
  }

  @Test
  void wildcardNamesAreListedOnce() throws Exception {
    PropertyBag parent = bag("data:x", "p", "data:z", "q", "other:x", "r");
    PropertyBag pb = bag("data:x", "1", "data:y", "2", "x", "3");
    pb.addParent(parent);
    // Matching names are listed once even when both the bag and its parent hold data:x; other:x
    // and x do not match.
    assertEquals(new HashSet<>(List.of("data:x", "data:y", "data:z")), new HashSet<>(pb.getAttrNames("data:*")));
    // Passing false skips parents, leaving data:x and data:y.
    assertEquals(2, pb.getAttrNames("data:*", false).size());
    assertEquals("3", pb.getAttr("data:*"));
    assertEquals("3", pb.getAttr("*:x"));
    // Null lists every name once across the bag and its parent: data:x, data:y, x, data:z and
    // other:x make 5.
    assertEquals(5, pb.getAttrNames(null).size());
    // A non-numeric cardinal matches nothing.
    assertTrue(pb.getAttrNames("a:b#x").isEmpty());
    // clear removes every data: name from this bag itself, leaving only x.
    pb.clear("data:*");
    assertEquals(List.of("x"), pb.getAttrNames(null, false));
    pb.remove("x");
    assertTrue(pb.getAttrNames(null, false).isEmpty());
  }

  @Test
  void parentsDepthFirstAndLoopsEnd() throws Exception {
    PropertyBag pb = bag("a", "own");
    PropertyBag p1 = bag();
    PropertyBag p1p = bag("b", "deep");
    PropertyBag p2 = bag("b", "second", "c", "c2");
    p1.addParent(p1p);
    pb.addParent(p1);
    pb.addParent(p2);
    // Adding p1 a second time is ignored, so pb keeps two parents, p1 then p2.
    pb.addParent(p1);
    assertEquals(2, pb.getParents().size());
    // Depth-first: p1's parent is searched before p2, giving "deep".
    assertEquals("deep", pb.getAttr("b"));
    assertEquals("c2", pb.getAttr("c"));
    // false limits the lookup to the bag's own values.
    assertNull(pb.getAttr("c", false));
    // Makes the cycle pb, p1, p1p, pb; the lookup and listing below must still end.
    p1p.addParent(pb);
    assertNull(pb.getAttr("zz"));
    // Each name is listed once: a, b and c.
    assertEquals(3, pb.getAttrNames(null).size());
  }

  @Test
  void copyDuplicateSubset() throws Exception {
    PropertyBag parent = bag("p:v", "1");
    PropertyBag pb = bag("d:a", "1", "d:a", "2", "e:b", "3");
    pb.addParent(parent);
    pb.setAttribute("d", "urn:d");
    pb.addValue("plain");

    // copy gives a new parent list holding the same parent bags, keeps namespace mappings and
    // plain values, and uses separate value storage, so pb still counts 2 after c grows.
    PropertyBag c = PropertyBag.copy(pb, true);
    assertNotSame(pb.getParents(), c.getParents());
    assertSame(parent, c.getParents().get(0));
    assertEquals("urn:d", c.getAttribute("d"));
    assertEquals(List.of("plain"), c.getValues());
    c.addAttrValue("d:a", "3");
    assertEquals(2, pb.getAttrCount("d:a"));

    // duplicate shares the same parent list object and drops namespace mappings, but its values
    // are also separate from pb's.
    PropertyBag d = PropertyBag.duplicate(pb, true);
    assertSame(pb.getParents(), d.getParents());
    assertNull(d.getAttribute("d"));
    assertEquals("2", d.getAttr("d:a#2"));
    d.addAttrValue("d:a", "3");
    assertEquals(2, pb.getAttrCount("d:a"));

    // subset keeps only matching names, without plain values or namespace mappings; passing true
    // also takes matching names from parents.
    PropertyBag s = pb.subset("d:*", false);
    assertEquals(List.of("d:a"), s.getAttrNames(null));
    assertTrue(s.getValues().isEmpty());
    assertNull(s.getAttribute("d"));
    assertEquals(List.of("p:v"), pb.subset("p:*", true).getAttrNames(null));
  }

  @Test
  void indexedBag() throws Exception {
    PropertyBag pb = bag("a", "1");
    pb.setAttribute("n", "urn:n");
    assertThrows(ODataException.class, () -> pb.getAttr(0));
    // A bag that is not hash-based rejects positional access and key index lookup.
    assertThrows(ODataException.class, () -> pb.getKeyIndex("a"));
    // After switchType(true) the earlier a value is not at position 0 (null, count 0), while the
    // namespace mapping remains.
    pb.switchType(true);
    assertTrue(pb.isHashBased());
    assertNull(pb.getAttr(0));
    assertEquals(0, pb.getAttrCount(0));
    assertEquals("urn:n", pb.getAttribute("n"));
    // Positions follow insertion order, "k 1" at 0 and k2 at 1; a name containing a space is
    // accepted.
    pb.addAttrValue("k 1", "x");
    pb.putValue("k2", "y");
    pb.addAttrValue("k2", "z");
    assertEquals("x", pb.getAttr(0));
    assertEquals(1, pb.getAttrCount(0));
    assertEquals(2, pb.getAttrCount(1));
    // In this mode the value index counts from 0: k2 holds y then z, so 1 gives "z".
    assertEquals("z", pb.getAttr(1, 1));
    assertEquals(1, pb.getKeyIndex("k2"));
    // k2 holds two values, so the single-value lookup throws.
    assertThrows(ODataException.class, () -> pb.getAttr(1));
    assertEquals("x", pb.getAttr("k 1"));
    // Whole-map get and set are refused in this mode.
    assertThrows(ODataException.class, () -> pb.getAttributeHash());
    assertThrows(ODataException.class, () -> pb.setAttributeHash(new java.util.HashMap()));
    // d is taken before selectAttributes, so it keeps "k 1" at 0 while pb, reduced to k2, now has
    // k2 at 0.
    PropertyBag d = PropertyBag.duplicate(pb, false);
    pb.selectAttributes("k2");
    assertEquals("y", pb.getAttr(0, 0));
    assertEquals("x", d.getAttr(0));
  }

  @Test
  void namespaceAttributes() throws Exception {
    PropertyBag pb = new PropertyBag();
    // A bare prefix and an xmlns: form both map a prefix; an empty prefix, an empty URI and a
    // prefix starting with a digit are not kept, leaving 2 entries.
    pb.setAttribute("rss", "urn:rss");
    pb.setAttribute("xmlns:dc", "urn:dc");
    pb.setAttribute("", "urn:x");
    pb.setAttribute("x", "");
    pb.setAttribute("1bad", "urn:bad");
    assertEquals("urn:rss", pb.getAttribute("rss"));
    // Lookup accepts the xmlns: form as well.
    assertEquals("urn:rss", pb.getAttribute("xmlns:rss"));
    assertEquals("urn:dc", pb.getAttribute("dc"));
    assertNull(pb.getAttribute("x"));
    assertEquals(2, pb.getAttributeMap().size());
    pb.setDefaultPrefix("rss");
    // Once a default prefix is set, plain xmlns resolves to that prefix's URI.
    assertEquals("urn:rss", pb.getAttribute("xmlns"));
    // removeAttribute removes the mapping only when the given URI matches.
    pb.removeAttribute("rss", "urn:other");
    assertEquals("urn:rss", pb.getAttribute("rss"));
    pb.removeAttribute("rss", "urn:rss");
    assertNull(pb.getAttribute("rss"));
  }

  @Test
  void flaggedBagIgnoresCase() throws Exception {
    PropertyBag pb = bag("Data:Name", "v");
    // After setFlag(true), case is ignored for names added before and after, prefix included.
    pb.setFlag(true);
    pb.putValue("Price", "3");
    assertEquals("v", pb.getAttr("data:NAME"));
    assertEquals("3", pb.getAttr("PRICE"));
  }
}
