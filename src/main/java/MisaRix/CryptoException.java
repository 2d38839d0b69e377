package MisaRix;

/**
 * A failure in the cipher, key or hash classes: a bad key or IV size, an unknown algorithm,
 * input that is not whole blocks.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
