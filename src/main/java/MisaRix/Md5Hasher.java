package MisaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hasher extends jbb

{
	byte[] digest;
	MessageDigest messageDigest;
	
	Md5Hasher(byte[] key) throws asb
	{
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new asb(e);
		}
		digest = a(messageDigest, key);
	}
	
	public byte[] digest(byte[] value)
	{
		return a(messageDigest, digest, value);
	}
	
}
