package MisaRix;

import java.security.MessageDigest;

/**
 * Keyed hashing (HMAC, RFC 2104) over a MessageDigest with 64-byte blocks.
 */
abstract class Hmac
{
	private static final int BLOCK = 64;

	/** The key as one block: hashed first if longer, padded with zeros. */
	static byte[] keyBlock(MessageDigest md, byte[] key)
	{
		if (key.length > BLOCK)
		{
			key = md.digest(key);
		}
		byte[] block = new byte[BLOCK];
		System.arraycopy(key, 0, block, 0, key.length);
		return block;
	}

	/** HMAC of value under the key block from keyBlock(md, key). */
	static byte[] hmac(MessageDigest md, byte[] keyBlock, byte[] value)
	{
		md.reset();
		for (byte b : keyBlock)
		{
			md.update((byte) (b ^ 0x36));
		}
		md.update(value);
		byte[] inner = md.digest();
		for (byte b : keyBlock)
		{
			md.update((byte) (b ^ 0x5c));
		}
		return md.digest(inner);
	}
}
