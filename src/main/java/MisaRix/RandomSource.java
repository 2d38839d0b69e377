/*
 * Fills new byte arrays from one SecureRandom shared by every caller.
 */
package MisaRix;

import java.security.SecureRandom;

/**
 * Random bytes for keys and IVs.
 */
public class RandomSource {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] randomBytes(int count) {
        // A negative count throws NegativeArraySizeException.
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
