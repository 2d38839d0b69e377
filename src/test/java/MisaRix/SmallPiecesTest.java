/*
 * Checks that a TextValue built from a ValueReader starts empty and keeps what is set, and that
 * RecordHeader reports a payload for flags 8 with size 17 but not for size 16 or flags 7.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallPiecesTest {

  @Test
  void textValueFromReaderHoldsItsValue() throws Exception {
    TextValue value = new TextValue(new ValueReader());
    assertNull(value.getValue());
    value.setValue("abc");
    assertEquals("abc", value.getValue());
    assertTrue(value.isValid());
  }

  @Test
  void recordHeaderHasPayloadOnlyWithFlag8AndSizeAbove16() {
    RecordHeader h = new RecordHeader();
    h.flags = 8;
    h.size = 17;
    assertTrue(h.hasPayload());
    h.size = 16;
    assertFalse(h.hasPayload());
    h.flags = 7;
    h.size = 100;
    assertFalse(h.hasPayload());
  }
}
