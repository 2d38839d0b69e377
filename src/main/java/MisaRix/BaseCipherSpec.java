package MisaRix;

/**
 * A symmetric cipher's legal sizes, the key and IV it holds, and the transforms it makes from them.
 */
public abstract class BaseCipherSpec {
    protected ParamSpec[] keySpecs;
    protected ParamSpec[] blockSpecs;
    protected int blockBits;
    protected int ivBits;
    protected int keyBits;
    protected int iterations;
    protected int passes;
    private byte[] key;
    private byte[] iv;

    /** Sets a random key of keyBits. */
    public abstract void setKey() throws CryptoException;

    /** Sets a random IV of ivBits. */
    public abstract void setIv() throws CryptoException;

    public abstract BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    /** Sets the key; its size must be one that keySpecs allow, and becomes keyBits. */
    public void setKeyBytes(byte[] key) throws CryptoException {
        if (!allows(keySpecs, key.length * 8)) {
            throw new CryptoException("Key size " + key.length * 8 + " bits is not allowed.");
        }
        this.key = key;
        this.keyBits = key.length * 8;
    }

    /** Sets the IV; it must be one block. */
    public void setIvBytes(byte[] iv) throws CryptoException {
        if (!allows(blockSpecs, iv.length * 8)) {
            throw new CryptoException("IV size " + iv.length * 8 + " bits is not a block size.");
        }
        this.iv = iv;
        this.ivBits = iv.length * 8;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    private static boolean allows(ParamSpec[] specs, int bits) {
        for (ParamSpec spec : specs) {
            if (spec.allows(bits)) {
                return true;
            }
        }
        return false;
    }
}
