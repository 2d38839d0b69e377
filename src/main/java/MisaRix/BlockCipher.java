package MisaRix;

/**
 * Encrypts or decrypts bytes, whole blocks at a time; the chain carries on from one call to the next.
 */
public interface BlockCipher {
    byte[] transform(byte[] input, int offset, int length) throws CryptoException;
}
