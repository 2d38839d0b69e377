package MisaRix;

/**
 * Decrypts in CBC mode over the 64-bit block cipher.
 */
public class CbcDecryptor extends CbcTransform {
    public CbcDecryptor(byte[] key, byte[] iv, int iterations, int passes) throws CryptoException {
        super(key, iv, iterations, passes, false);
    }
}
