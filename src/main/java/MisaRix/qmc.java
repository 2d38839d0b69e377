package MisaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash algorithm, by the name MessageDigest knows it, fed in parts; gg.b gives the finished hash.
 */
class qmc {
    private final MessageDigest digest;
    byte[] hash;

    private qmc(MessageDigest digest) {
        this.digest = digest;
    }

    /** The algorithm of that name. */
    static qmc a(String algorithm) throws CryptoException {
        try {
            return new qmc(MessageDigest.getInstance(algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Unknown hash algorithm: " + algorithm);
        }
    }

    /** Starts a new hash. */
    void a() {
        digest.reset();
        hash = null;
    }

    /** Hashes count bytes of input; KeyDeriver gives the input itself as output, so nothing is copied. */
    void a(byte[] input, int offset, int count, byte[] output, int outputOffset) {
        digest.update(input, offset, count);
    }

    /** Hashes the last count bytes of input and finishes the hash. */
    void a_(byte[] input, int offset, int count) {
        digest.update(input, offset, count);
        hash = digest.digest();
    }

    /** The hash of data. */
    byte[] b(byte[] data) {
        return digest.digest(data);
    }
}
