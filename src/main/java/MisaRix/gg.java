package MisaRix;

/**
 * Gives the hash a qmc has finished.
 */
class gg {
    static byte[] b(qmc algorithm) {
        return algorithm.hash;
    }
}
