package MisaRix;

import java.io.ByteArrayOutputStream;

/**
 * The cache side of a CacheOutputStream: it keeps a copy of the bytes written to the client, to be
 * stored in the cache afterwards.
 */
class CacheWriter extends ByteArrayOutputStream {
}
