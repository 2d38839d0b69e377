/*
 * Checks that AtomEntry reads OData properties, related links, the etag and author text from one
 * Atom entry, and that it writes the entry back as XML. Each test builds the entry through read,
 * which parses the text with XmlNode.parse and passes the root node to the AtomEntry constructor.
 * props flattens the property list into one string so that a whole list can be compared in a
 * single assertion. The serialization tests parse the bytes they get back a second time, so
 * reading and writing are checked against each other.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class AtomEntryTest {
  /**
   * The fixture has one nested complex property, a typed value, a null value, an escaped summary,
   * an edit link and an edit-media link with different etags, and one related-feed link. Each
   * reading rule therefore has a case to hit.
   */
  static final String ENTRY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
      + "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
      + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n"
      + " <id>http://host/db.rsd/Customers(1)</id>\n"
      + " <title type=\"text\">Customer 1</title>\n"
      + " <summary type=\"text\">A &amp; B</summary>\n"
      + " <author><name>Ann Lee</name><email>ann@example.com</email></author>\n"
      + " <link rel=\"edit\" title=\"Customers\" href=\"Customers(1)\" m:etag=\"W/&quot;7&quot;\"/>\n"
      + " <link rel=\"edit-media\" href=\"Customers(1)/$value\" m:etag=\"W/&quot;9&quot;\"/>\n"
      + " <link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Orders\""
      + " type=\"application/atom+xml;type=feed\" title=\"Orders\" href=\"Customers(1)/Orders\"/>\n"
      + " <category term=\"db.Customers\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"
      + " <content type=\"application/xml\">\n"
      + "  <m:properties>\n"
      + "   <d:Name>Ann</d:Name>\n"
      + "   <d:Address><d:Street>1 Main</d:Street><d:City m:type=\"Edm.String\">Oslo</d:City></d:Address>\n"
      + "   <d:Age m:type=\"Edm.Int32\">42</d:Age>\n"
      + "   <d:Fax m:null=\"true\"/>\n"
      + "  </m:properties>\n"
      + " </content>\n"
      + "</entry>\n";

  /**
   * The tests depend only on the parsed node, so the other constructor arguments are fixed at
   * null, 0, "entry" and "".
   */
  static AtomEntry read(String xml) {
    return new AtomEntry(XmlNode.parse(xml), null, 0, "entry", "");
  }

  /**
   * Writes each property as name|type|isNull|value and ends it with a semicolon. In the expected
   * strings, a property without a type or value shows an empty field there.
   */
  static String props(AtomEntry entry) {
    StringBuilder sb = new StringBuilder();
    for (Object o : entry.getProperties()) {
      AtomProperty p = (AtomProperty) o;
      sb.append(p.getName()).append('|').append(p.getType()).append('|').append(p.isNull()).append('|').append(p.getValue()).append(';');
    }
    return sb.toString();
  }

  @Test
  void readsPropertiesLinksAndEtag() {
    AtomEntry entry = read(ENTRY);
    // Nested properties are flattened into slash-joined names such as Address/Street and keep
    // document order on read. An m:null element reads as isNull true with an empty value.
    assertEquals("Name||false|Ann;Address/Street||false|1 Main;Address/City|Edm.String|false|Oslo;"
        + "Age|Edm.Int32|false|42;Fax||true|;", props(entry));
    // Only the related-feed link is listed. The edit and edit-media links are not among the
    // entry's links.
    Vector links = entry.getLinks();
    assertEquals(1, links.size());
    AtomLink link = (AtomLink) links.get(0);
    assertEquals("Orders|Customers(1)/Orders|http://schemas.microsoft.com/ado/2007/08/dataservices/related/Orders",
        link.getTitle() + "|" + link.getHref() + "|" + link.getRel());
    // The etag comes from the edit link, with its quote entities decoded.
    assertEquals("W/\"7\"", entry.getEtag());
    assertEquals("Customers(1)", entry.getEditLink());
  }

  @Test
  void propertiesOnlyFromXmlContentOrTopLevel() {
    // With the content type set to text, the m:properties inside content are no longer read, so no
    // properties are found.
    String text = ENTRY.replace("type=\"application/xml\"", "type=\"text\"");
    assertEquals(0, read(text).getProperties().size());
    // This is a media-style entry: content carries a src, and m:properties sits directly under
    // entry. Properties at that top level are still read.
    String mle = "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:d='http://schemas.microsoft.com/ado/2007/08/dataservices'"
        + " xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'>"
        + "<content type='image/png' src='x.png'/><m:properties><d:Id>5</d:Id></m:properties></entry>";
    assertEquals("Id||false|5;", props(read(mle)));
  }

  @Test
  void etagFromEditMediaWhenEditHasNone() {
    // Only the edit link's etag is removed, so the etag of the edit-media link is used instead.
    AtomEntry entry = read(ENTRY.replace(" m:etag=\"W/&quot;7&quot;\"", ""));
    assertEquals("W/\"9\"", entry.getEtag());
  }

  @Test
  void authorText() {
    AtomEntry entry = read(ENTRY);
    // Index 0 joins the author name and email as a name followed by the email in angle brackets.
    assertEquals("Ann Lee <ann@example.com>", entry.getPropertyText(0));
    // Setting index 0 splits the text at the angle brackets, so index 1 then gives the name and
    // index 2 the email.
    entry.setPropertyText(0, "A <a@x>");
    assertEquals("A", entry.getPropertyText(1));
    assertEquals("a@x", entry.getPropertyText(2));
    // Text without angle brackets comes back unchanged from index 0.
    entry.setPropertyText(0, "Bob");
    assertEquals("Bob", entry.getPropertyText(0));
    AtomEntry bare = read("<entry xmlns='http://www.w3.org/2005/Atom'/>");
    // This entry has no author element; writing it and reading it back shows that the setter still
    // stores the author.
    bare.setPropertyText(0, "C <c@x>");
    assertEquals("C <c@x>", read(new String(bare.toXml(null, false), StandardCharsets.UTF_8)).getPropertyText(0));
  }

  @Test
  void toXmlRoundTrip() {
    AtomEntry entry = read(ENTRY);
    // Passing true writes the XML declaration with standalone="yes".
    String xml = new String(entry.toXml(null, true), StandardCharsets.UTF_8);
    assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\""), xml);
    // On write, the children of a complex property come out sorted by name (City before Street),
    // indented one level deeper than their parent.
    assertTrue(xml.contains("\n   <d:Address>\n    <d:City m:type=\"Edm.String\">Oslo</d:City>\n    <d:Street>1 Main</d:Street>\n   </d:Address>\n   <d:Age"), xml);
    // A null property is written as a self-closing element carrying m:null, with a space before
    // the slash.
    assertTrue(xml.contains("<d:Fax m:null=\"true\" />"), xml);
    assertTrue(xml.contains("<summary type=\"text\">A &amp; B</summary>"), xml);
    AtomEntry again = read(xml);
    // The order differs from the first read because written properties are sorted by name, so
    // Address now comes before Name.
    assertEquals("Address/City|Edm.String|false|Oslo;Address/Street||false|1 Main;Age|Edm.Int32|false|42;Fax||true|;Name||false|Ann;",
        props(again));
    // The link count, author text, title and category all survive the round trip.
    assertEquals(entry.getLinks().size(), again.getLinks().size());
    assertEquals("Ann Lee <ann@example.com>|Customer 1|db.Customers",
        again.getPropertyText(0) + "|" + again.getTitle() + "|" + again.getCategory());
  }

  @Test
  void toXmlWithGivenPrefixes() {
    // Each XmlNamespace maps a namespace URI to a chosen prefix. Only the Atom and data namespaces
    // are given here, not the metadata one.
    Vector prefixes = new Vector();
    prefixes.add(new XmlNamespace("http://www.w3.org/2005/Atom", "a"));
    prefixes.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices", "ds"));
    String xml = new String(read(ENTRY).toXml(prefixes, false), StandardCharsets.UTF_8);
    assertTrue(xml.contains("<a:title type=\"text\">Customer 1</a:title>"), xml);
    // With no prefix given for the metadata namespace, the type attribute is written without a
    // prefix.
    assertTrue(xml.contains("<ds:Age type=\"Edm.Int32\""), xml);
    // The read entry has one related link, yet the output contains no a:link element.
    assertFalse(xml.contains("a:link"), xml);
    // Reading this output back still recovers every property and its type.
    assertEquals("Address/City|Edm.String|false|Oslo;Address/Street||false|1 Main;Age|Edm.Int32|false|42;Fax||true|;Name||false|Ann;",
        props(read(xml)));
  }

  @Test
  void emptyPropertyName() {
    AtomEntry entry = read(ENTRY);
    ((AtomProperty) entry.getProperties().get(1)).setName("");
    assertEquals(906, assertThrows(ExceptionFormatter.class, () -> entry.toXml(null, false)).getCode());
  }

  @Test
  void readsXmlTextAndRejectsBadXml() {
    AtomEntry entry = new AtomEntry();
    // load parses raw XML text itself, without going through XmlNode.parse first.
    entry.load(ENTRY);
    assertEquals("Customers(1)", entry.getEditLink());
    assertEquals("Ann", ((AtomProperty) entry.getProperties().get(0)).getValue());
    // An unclosed root element makes load throw ExceptionFormatter.
    assertThrows(ExceptionFormatter.class, () -> entry.load("<entry>"));
  }
}
