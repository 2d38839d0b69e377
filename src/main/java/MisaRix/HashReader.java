package MisaRix;

/**
 * Gives the hash a HashAlgorithm has finished.
 */
class HashReader {
    static byte[] getHash(HashAlgorithm algorithm) {
        return algorithm.hash;
    }
}
