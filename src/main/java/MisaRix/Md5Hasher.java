/*
 * Computes keyed MD5 digests: the constructor builds the key block once from a JDK MD5
 * MessageDigest, and each digest call reuses it through the inherited hmac helper.
 */
package MisaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hasher extends Hmac

{
	byte[] keyBlock;
	MessageDigest messageDigest;
	
	Md5Hasher(byte[] key) throws ExceptionFormatter
	{
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new ExceptionFormatter(e);
		}
		keyBlock = keyBlock(messageDigest, key);
	}
	
	public byte[] digest(byte[] value)
	{
		return hmac(messageDigest, keyBlock, value);
	}
	
}
