/*
 * Runs RC2 in CBC mode for CbcEncryptor and CbcDecryptor. The constructor fixes the direction, key
 * and IV once. Each transform call then pushes whole blocks through the same cipher object, so
 * chaining carries on from one call to the next.
 */
package MisaRix;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * CBC over RC2, a 64-bit block cipher taking keys of 1 to 128 bytes (effective bits = key bits).
 * No padding: input must be whole blocks.
 */
class CbcTransform implements BlockCipher {
    private final CBCModeCipher cipher;

    CbcTransform(byte[] key, byte[] iv, boolean encrypt) throws CryptoException {
        cipher = CBCBlockCipher.newInstance(new RC2Engine());
        try {
            // A key or IV that the engine rejects raises IllegalArgumentException, which is
            // rethrown as CryptoException.
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        } catch (IllegalArgumentException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public byte[] transform(byte[] input, int offset, int length) throws CryptoException {
        // With RC2's 8-byte block, 24 bytes pass this check while 20 bytes are refused.
        if (length % cipher.getBlockSize() != 0) {
            throw new CryptoException("Input of " + length + " bytes is not whole blocks.");
        }
        byte[] output = new byte[length];
        for (int pos = 0; pos < length; pos += cipher.getBlockSize()) {
            cipher.processBlock(input, offset + pos, output, pos);
        }
        return output;
    }
}
