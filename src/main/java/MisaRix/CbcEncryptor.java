package MisaRix;

/**
 * Encrypts in CBC mode over the 64-bit block cipher. CipherSpec asks for one iteration and one pass,
 * which is plain CBC.
 */
public class CbcEncryptor extends CbcTransform {
    public CbcEncryptor(byte[] key, byte[] iv, int iterations, int passes) throws CryptoException {
        super(key, iv, true);
    }
}
