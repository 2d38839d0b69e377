/*
 * Configures a cipher spec with 64-bit blocks, key and IV, one iteration and one pass. It draws
 * random key and IV bytes on request and builds CBC encryptors and decryptors from them.
 */
package MisaRix;

public class CipherSpec extends BaseCipherSpec {

    public CipherSpec() {
        this.keySpecs = new ParamSpec[] { new ParamSpec(8, 128, 8) };
        this.blockSpecs = new ParamSpec[] { new ParamSpec(64, 64, 0) };
        this.blockBits = 64;
        this.ivBits = 64;
        this.keyBits = 64;
        this.iterations = 1;
        this.passes = 1;
    }

    @Override
    public void setKey() throws CryptoException {
        // keyBits of 64 gives 64 / 8 = 8 random key bytes, and setIv takes 8 IV bytes the same
        // way.
        setKeyBytes(RandomSource.randomBytes(keyBits / 8));
    }

    @Override
    public void setIv() throws CryptoException {
        setIvBytes(RandomSource.randomBytes(ivBits / 8));
    }

    @Override
    public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CbcEncryptor(key, iv, iterations, passes);
    }

    @Override
    public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CbcDecryptor(key, iv, iterations, passes);
    }
}
