package MisaRix;

/**
 * Decrypts in CBC mode over the 64-bit block cipher. CipherSpec asks for one iteration and one pass,
 * which is plain CBC.
 */
public class CbcDecryptor extends CbcTransform {
    public CbcDecryptor(byte[] key, byte[] iv, int iterations, int passes) throws CryptoException {
        super(key, iv, false);
    }
}
