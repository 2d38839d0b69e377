package MisaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash algorithm, by the name MessageDigest knows it, fed in parts; HashReader.getHash gives the finished
 * hash.
 */
class HashAlgorithm {
    private final MessageDigest digest;
    byte[] hash;

    private HashAlgorithm(MessageDigest digest) {
        this.digest = digest;
    }

    /** The algorithm of that name. */
    static HashAlgorithm create(String algorithm) throws CryptoException {
        try {
            return new HashAlgorithm(MessageDigest.getInstance(algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Unknown hash algorithm: " + algorithm);
        }
    }

    /** Starts a new hash. */
    void initialize() {
        digest.reset();
        hash = null;
    }

    /** Hashes count bytes of input; KeyDeriver gives the input itself as output, so nothing is copied. */
    void transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) {
        digest.update(input, offset, count);
    }

    /** Hashes the last count bytes of input and finishes the hash. */
    void transformFinalBlock(byte[] input, int offset, int count) {
        digest.update(input, offset, count);
        hash = digest.digest();
    }

    /** The hash of data. */
    byte[] computeHash(byte[] data) {
        return digest.digest(data);
    }
}
