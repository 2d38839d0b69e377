package MisaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hasher extends jbb

{
	byte[] digest;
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
		digest = a(messageDigest, key);
	}
	
	public byte[] digest(byte[] value)
	{
		return a(messageDigest, digest, value);
	}
	
}
