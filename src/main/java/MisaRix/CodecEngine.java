package MisaRix;

import java.util.Arrays;

/**
 * Bit writer of a deflate stream: bits go out least significant first; whole bytes wait
 * until update hands them out. pendingBits counts the bits not yet making a byte.
 */
class CodecEngine {
    private byte[] pending = new byte[CodecConstants.BUFFER_SIZE];
    private int pendingStart;
    private int pendingEnd;
    private int bitBuffer;
    int pendingBits;

    /** Writes the low count bits of value (count up to 16). */
    void writeBits(int value, int count) {
        bitBuffer |= (value & ((1 << count) - 1)) << pendingBits;
        pendingBits += count;
        while (pendingBits >= 8) {
            put((byte) bitBuffer);
            bitBuffer >>>= 8;
            pendingBits -= 8;
        }
    }

    /** Pads the pending bits with zeros to a whole byte. */
    void flushBits() {
        if (pendingBits > 0) {
            put((byte) bitBuffer);
        }
        bitBuffer = 0;
        pendingBits = 0;
    }

    /** Copies up to length waiting bytes into buffer and returns how many. */
    int update(byte[] buffer, int offset, int length) {
        int count = Math.min(length, pendingEnd - pendingStart);
        System.arraycopy(pending, pendingStart, buffer, offset, count);
        pendingStart += count;
        if (pendingStart == pendingEnd) {
            pendingStart = 0;
            pendingEnd = 0;
        }
        return count;
    }

    /** True when no whole byte waits. */
    boolean isFinished() {
        return pendingStart == pendingEnd;
    }

    void reset() {
        pendingStart = 0;
        pendingEnd = 0;
        bitBuffer = 0;
        pendingBits = 0;
    }

    private void put(byte b) {
        if (pendingEnd == pending.length) {
            pending = Arrays.copyOf(pending, pending.length * 2);
        }
        pending[pendingEnd++] = b;
    }
}
