/*
 * Checks CipherSpec's block cipher against the JDK's RC2 in CBC mode without padding, and
 * KeyDeriver's chained-digest derivation against MD5 chains built by hand. It also checks
 * Md5Hasher against the JDK's HmacMD5. The encryption tests round-trip a 40-byte text, a whole
 * number of 8-byte blocks, since this cipher adds no padding. The derivation tests rebuild each
 * expected block with the md5 helper, so the assertions show the chaining order.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {
  /**
   * 40 bytes is exactly five 8-byte blocks, so transform accepts the text without padding.
   */
  private static final byte[] TEXT = "Several blocks of text: 40 bytes long!!!".getBytes(StandardCharsets.US_ASCII);
  private static final byte[] PW = "secret".getBytes(StandardCharsets.UTF_8);

  /**
   * Encrypts with the spec's own key and IV and checks the result differs from the plaintext. It
   * then decrypts with the given key, which a caller can alter to show that a wrong key does not
   * recover the text.
   */
  private static byte[] roundTrip(CipherSpec spec, byte[] decryptKey) throws Exception {
    byte[] encrypted = spec.createEncryptor(spec.getKey(), spec.getIv()).transform(TEXT, 0, TEXT.length);
    assertFalse(java.util.Arrays.equals(TEXT, encrypted));
    return spec.createDecryptor(decryptKey, spec.getIv()).transform(encrypted, 0, encrypted.length);
  }

  @Test
  void randomKeyAndIvEncryptAndDecrypt() throws Exception {
    CipherSpec spec = new CipherSpec();
    // Called without arguments, setKey and setIv fill random values, 8 bytes each.
    spec.setKey();
    spec.setIv();
    assertEquals(8, spec.getKey().length);
    assertEquals(8, spec.getIv().length);
    assertArrayEquals(TEXT, roundTrip(spec, spec.getKey()));
    byte[] other = spec.getKey().clone();
    // Flipping a single bit of the key must give output other than the plaintext.
    other[0] ^= 1;
    assertFalse(java.util.Arrays.equals(TEXT, roundTrip(spec, other)));
  }

  @Test
  void keysOf8And128BitsWorkAndMatchRc2Cbc() throws Exception {
    CipherSpec spec = new CipherSpec();
    spec.setIv();
    // 1 byte and 16 bytes (8 and 128 bits) are accepted key sizes; 17 bytes is refused further
    // down.
    spec.setKeyBytes(RandomSource.randomBytes(1));
    assertArrayEquals(TEXT, roundTrip(spec, spec.getKey()));
    spec.setKeyBytes(RandomSource.randomBytes(16));
    assertArrayEquals(TEXT, roundTrip(spec, spec.getKey()));

    Cipher jdk = Cipher.getInstance("RC2/CBC/NoPadding");
    // 128 effective bits equals the 16-byte key, and the matching ciphertext shows that CipherSpec
    // gives the same result as plain RC2-CBC without padding.
    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(spec.getKey(), "RC2"), new RC2ParameterSpec(128, spec.getIv()));
    assertArrayEquals(jdk.doFinal(TEXT), spec.createEncryptor(spec.getKey(), spec.getIv()).transform(TEXT, 0, TEXT.length));
  }

  @Test
  void badSizesAreRefused() throws Exception {
    CipherSpec spec = new CipherSpec();
    // A 17-byte key is above 128 bits, and a 4-byte IV is shorter than one block.
    assertThrows(CryptoException.class, () -> spec.setKeyBytes(new byte[17]));
    assertThrows(CryptoException.class, () -> spec.setIvBytes(new byte[4]));
    assertThrows(CryptoException.class, () -> spec.createEncryptor(new byte[8], new byte[4]));
    BlockCipher enc = spec.createEncryptor(new byte[8], new byte[8]);
    // Five bytes is not a whole block, so transform refuses them.
    assertThrows(CryptoException.class, () -> enc.transform(TEXT, 0, 5));
  }

  private static byte[] md5(byte[]... parts) throws Exception {
    MessageDigest md = MessageDigest.getInstance("MD5");
    for (byte[] p : parts) {
      md.update(p);
    }
    return md.digest();
  }

  /**
   * Returns the second 16-byte MD5 block of a 32-byte derived output.
   */
  private static byte[] tail(byte[] b) {
    return java.util.Arrays.copyOfRange(b, 16, 32);
  }

  @Test
  void deriveBytesChainsMd5Blocks() throws Exception {
    byte[] first = md5(PW);
    // With one iteration and no salt, the first block is the MD5 of the password alone.
    assertArrayEquals(first, KeyDeriver.deriveBytes(1, "MD5", "", PW, 16));
    byte[] two = KeyDeriver.deriveBytes(1, "MD5", "", PW, 32);
    assertArrayEquals(first, java.util.Arrays.copyOf(two, 16));
    // Each further block hashes the previous block followed by the password; two blocks give 32
    // bytes.
    assertArrayEquals(md5(first, PW), tail(two));
    // Extra iterations rehash the block by itself, so three iterations give MD5 of MD5 of the
    // first hash.
    assertArrayEquals(md5(md5(first)), KeyDeriver.deriveBytes(3, "MD5", "", PW, 16));
    assertThrows(CryptoException.class, () -> KeyDeriver.deriveBytes(1, "NOPE", "", PW, 16));
  }

  @Test
  void saltAndReverseOrderTheBlock() throws Exception {
    byte[] salt = "salt".getBytes(StandardCharsets.UTF_8);
    // The salt goes before the password in the first block.
    byte[] first = md5(salt, PW);
    byte[] forward = KeyDeriver.deriveBytes(1, "MD5", "salt", PW, 32, false);
    byte[] reverse = KeyDeriver.deriveBytes(1, "MD5", "salt", PW, 32, true);
    assertArrayEquals(first, java.util.Arrays.copyOf(forward, 16));
    // In forward order, the next block hashes the previous block, then the salt, then the
    // password.
    assertArrayEquals(md5(first, salt, PW), tail(forward));
    // Passing true moves the salt in front of the previous block.
    assertArrayEquals(md5(salt, first, PW), tail(reverse));
  }

  @Test
  void deriveFillsKeyThenIvFromOneRun() throws Exception {
    KeyDeriver deriver = new KeyDeriver();
    deriver.setSalt("salt");
    deriver.setInitialVector(PW);
    byte[] key = new byte[16];
    byte[] iv = new byte[8];
    // Key and IV are filled from one 24-byte run: the first 16 bytes go to the key and the next 8
    // to the IV.
    deriver.derive(2, key, iv);
    byte[] all = KeyDeriver.deriveBytes(2, "MD5", "salt", PW, 24);
    assertArrayEquals(java.util.Arrays.copyOf(all, 16), key);
    assertArrayEquals(java.util.Arrays.copyOfRange(all, 16, 24), iv);
  }

  @Test
  void md5HasherIsHmacMd5() throws Exception {
    byte[] key = "key".getBytes(StandardCharsets.UTF_8);
    // A 100-byte key is longer than MD5's 64-byte block, so HMAC hashes the key first; this checks
    // that path as well.
    byte[] longKey = new byte[100];
    Mac mac = Mac.getInstance("HmacMD5");
    mac.init(new SecretKeySpec(key, "HmacMD5"));
    Md5Hasher hasher = new Md5Hasher(key);
    assertArrayEquals(mac.doFinal(TEXT), hasher.digest(TEXT));
    // A hasher that has already produced a digest matches a fresh one, so a digest leaves no state
    // behind for the next call.
    assertArrayEquals(hasher.digest(TEXT), new Md5Hasher(key).digest(TEXT));
    mac.init(new SecretKeySpec(longKey, "HmacMD5"));
    assertArrayEquals(mac.doFinal(TEXT), new Md5Hasher(longKey).digest(TEXT));
    assertFalse(java.util.Arrays.equals(hasher.digest(TEXT), new Md5Hasher(longKey).digest(TEXT)));
  }
}
