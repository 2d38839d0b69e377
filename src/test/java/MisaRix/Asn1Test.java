/*
 * Checks the ASN.1 value classes in both directions. Values are encoded and compared with expected
 * bytes written as hex, then decoded back and compared again. Other tests check the error codes
 * and messages raised when decoding meets the wrong tag or an empty identifier, and when encoding
 * meets an element of the wrong type. Helpers build the byte arrays and the tagged text elements
 * that the RDN tests put into sets.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Asn1Test {

  private static byte[] hex(String s) {
    String[] parts = s.split(" ");
    byte[] b = new byte[parts.length];
    // Each space-separated pair is read in base 16. The cast keeps values above 7F as negative
    // bytes; for example, "F7" becomes -9.
    for (int i = 0; i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
    return b;
  }

  private static Asn1Element text(int tag, String value) {
    Asn1Element e = new Asn1Element();
    e.setTag(tag);
    // getBytes uses the platform default charset; the test strings are plain ASCII.
    e.content = value.getBytes();
    return e;
  }

  private static RdnSet rdn(String oid, Asn1Element value) {
    ObjectIdentifier type = new ObjectIdentifier();
    type.oid = oid;
    RdnSet set = new RdnSet();
    // Each set built here holds exactly one type-and-value pair.
    set.elements.add(new RdnSet.TypeAndValue(type, value));
    return set;
  }

  @Test
  void octetStringAndNullRoundTrip() {
    byte[] encoded = new ByteStringValue(new byte[] {1, 2}).toBytes();
    assertArrayEquals(hex("04 02 01 02"), encoded);
    ByteStringValue back = new ByteStringValue();
    back.decode(encoded);
    assertArrayEquals(new byte[] {1, 2}, back.data);

    byte[] nul = new FixedRecord().toBytes();
    assertArrayEquals(hex("05 00"), nul);
    // The test passes here only if decoding the encoded null does not throw.
    new FixedRecord().decode(nul);

    // a long content takes the long length form
    byte[] big = new byte[300];
    // The last byte is non-zero, so a decode that lost the end of the content would fail the array
    // comparison.
    big[299] = 7;
    ByteStringValue longBack = new ByteStringValue();
    longBack.decode(new ByteStringValue(big).toBytes());
    assertArrayEquals(big, longBack.data);
  }

  @Test
  void wrongTagGivesError222() {
    ExceptionFormatter ex = assertThrows(ExceptionFormatter.class, () -> new ByteStringValue().decode(hex("05 00")));
    assertEquals(222, ex.getCode());
    assertEquals("ASN type mismatch. Expected: 4 Found: 5", ex.getMessage());
    // The mismatch in the other direction raises the same code.
    assertEquals(222, assertThrows(ExceptionFormatter.class, () -> new FixedRecord().decode(hex("04 00"))).getCode());
  }

  @Test
  void objectIdentifierDecodesAndRoundTrips() {
    byte[] encoded = hex("06 06 2A 86 48 86 F7 0D");
    ObjectIdentifier oid = new ObjectIdentifier();
    oid.decode(encoded);
    assertEquals("1.2.840.113549", oid.oid);
    assertArrayEquals(encoded, oid.toBytes());
    // under arc 2 the second arc may pass 39
    oid.oid = "2.999.3";
    ObjectIdentifier wide = new ObjectIdentifier();
    // The identifier is decoded into a fresh object, so the result comes only from the encoded
    // bytes.
    wide.decode(oid.toBytes());
    assertEquals("2.999.3", wide.oid);

    // An identifier with no content bytes is rejected.
    ExceptionFormatter ex = assertThrows(ExceptionFormatter.class, () -> new ObjectIdentifier().decode(hex("06 00")));
    assertEquals(446, ex.getCode());
  }

  @Test
  void rdnSequenceEncodesSetsOfTypeAndValue() {
    RdnSequenceEncoder seq = new RdnSequenceEncoder();
    seq.elements.add(rdn("2.5.4.3", text(0x0C, "Ann")));
    seq.elements.add(rdn("2.5.4.10", text(0x13, "Org")));
    byte[] encoded = seq.toBytes();
    assertArrayEquals(hex("30 1C"
        + " 31 0C 30 0A 06 03 55 04 03 0C 03 41 6E 6E"
        + " 31 0C 30 0A 06 03 55 04 0A 13 03 4F 72 67"), encoded);

    RdnSequenceEncoder back = new RdnSequenceEncoder();
    back.decode(encoded);
    assertEquals(2, back.elements.size());
    // The lists are untyped here, so each element is cast to reach the second set's only pair.
    RdnSet.TypeAndValue second = (RdnSet.TypeAndValue) ((RdnSet) back.elements.get(1)).elements.get(0);
    assertEquals("2.5.4.10", second.type.oid);
    // The tag given by the text helper must survive the round trip, along with the content.
    assertEquals(0x13, second.value.tag);
    assertEquals("Org", new String(second.value.content));
  }

  @Test
  void rdnSequenceRejectsOtherElements() {
    RdnSequenceEncoder seq = new RdnSequenceEncoder();
    seq.elements.add(new ByteStringValue(new byte[] {1}));
    // The error is raised during encoding, before any bytes are returned.
    ExceptionFormatter ex = assertThrows(ExceptionFormatter.class, seq::toBytes);
    assertEquals(222, ex.getCode());
    assertEquals("Type validation error in RDNSequence.", ex.getMessage());
  }
}
