/*
 * Shared integer settings; MODE_FLAG, which is 1, seeds the codec block counters.
 */
package MisaRix;

class CodecConstants {
    public static final int MODE_FLAG = 1;
    public static final int BUFFER_SIZE = 512;
    public static final int RETRY_LIMIT = 4;
}
