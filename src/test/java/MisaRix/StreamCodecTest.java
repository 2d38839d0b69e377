/*
 * Checks DeflateCodec through the AbstractStreamCodec protocol: setInput, processBlock until input
 * is exhausted, then processFinal until it returns 0. The output is inflated with a raw Inflater
 * and compared with the input. A second test checks that reset gives the same output as a fresh
 * codec and that a closed codec refuses more work.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class StreamCodecTest {
  private static byte[] input() {
    byte[] data = new byte[700];
    for (int i = 0; i < data.length; i++) {
      // i * 7 wraps past 127, giving 700 varied bytes rather than a run of one value.
      data[i] = (byte) (i * 7);
    }
    return data;
  }

  /** Feeds data in two parts through a small output buffer, then processFinal. */
  private static byte[] encode(AbstractStreamCodec codec, byte[] data) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A 100-byte buffer is smaller than the output, so each half of the input needs several
    // processBlock calls.
    byte[] buf = new byte[100];
    int half = data.length / 2;
    for (int[] part : new int[][] {{0, half}, {half, data.length - half}}) {
      codec.setInput(data, part[0], part[1]);
      do {
        out.write(buf, 0, codec.processBlock(buf, 0, buf.length));
      } while (!codec.isInputExhausted());
    }
    int n;
    while ((n = codec.processFinal(buf, 0, buf.length)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static byte[] inflate(byte[] deflated, int size) throws Exception {
    // true means no zlib header, matching raw deflate output. needsInput afterwards shows one
    // inflate call used all of the input, and the extra 10 bytes of room would expose output
    // longer than expected.
    Inflater inflater = new Inflater(true);
    inflater.setInput(deflated);
    byte[] out = new byte[size + 10];
    int n = inflater.inflate(out);
    assertTrue(inflater.needsInput());
    return java.util.Arrays.copyOf(out, n);
  }

  @Test
  void outputInflatesBackToInput() throws Exception {
    byte[] data = input();
    AbstractStreamCodec codec = new DeflateCodec();
    assertTrue(codec.isIdle());
    byte[] deflated = encode(codec, data);
    assertFalse(codec.isIdle());
    // totalBytes counts only processBlock output. Here processFinal added 5 bytes.
    assertEquals(deflated.length - 5, codec.totalBytes, "processFinal output is not counted");
    assertArrayEquals(data, inflate(deflated, data.length));
  }

  @Test
  void resetStartsAnewAndClosedCodecRefuses() throws Exception {
    byte[] data = input();
    AbstractStreamCodec codec = new DeflateCodec();
    codec.setInput(data, 0, 10);
    codec.processBlock(new byte[2], 0, 2);
    codec.reset();
    assertTrue(codec.isIdle());
    assertEquals(0, codec.totalBytes);
    byte[] again = encode(codec, data);
    assertArrayEquals(encode(new DeflateCodec(), data), again);
    assertArrayEquals(data, inflate(again, data.length));
    codec.markClosed();
    // After markClosed, processBlock throws CodecException.
    assertThrows(CodecException.class, () -> codec.processBlock(new byte[8], 0, 8));
  }
}
