package MisaRix;

/**
* Used to derive a key from a password.
*/
public class KeyDeriver
{
	private static byte[] EMPTY_BYTES = new byte[0];
	private String algorithm = "MD5";
	private String salt = "";
	private byte[] initialVector = new byte[0];

	/**
	 * Gets the hash algorithm being used.
	 * @return The hash algorithm.
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * Sets the hash algorithm being used.
	 * @param algorithm The hash algorithm.
	 */
	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	/**
	 * Gets the salt.
	 * @return The salt value.
	 */
	public String getSalt()
	{
		return salt;
	}

	/**
	 * Sets the salt.
	 * @param salt The salt value.
	 */
	public void setSalt(String salt)
	{
		this.salt = salt;
	}

	/**
	 * Gets the initialVector.
	 * @return The initialVector.
	 */
	public byte[] getInitialVector()
	{
		return initialVector;
	}

	/**
	 * Sets the initialVector.
	 * @param iVector The initialVector.
	 */
	public void setInitialVector(byte[] iVector)
	{
		this.initialVector = iVector;
	}

	/**
	 * Derives a key from the password.
	 * @param key The key to store the generated key inside of.
	 * @param initialVector An optional initial vector to use.
	 * @throws CryptoException
	 */
	public void derive(byte[] key, byte[] initialVector) throws CryptoException
	{
		derive(1, key, initialVector, false);
	}

	/**
	 * Derives a key from the password.
	 * @param iterations The number of iterations to use for the password hash.
	 * @param key The key to store the generated key inside of.
	 * @param initialVector An optional initial vector to use.
	 * @throws CryptoException
	 */
	public void derive(int iterations, byte[] key, byte[] initialVector) throws CryptoException
	{
		derive(iterations, key, initialVector, false);
	}

	/**
	 * Derives a key from the password.
	 * @param iterations The number of iterations to use for the password hash.
	 * @param key The key to store the generated key inside of.
	 * @param initialVector An optional initial vector to use.
	 * @param reverse True to hash the previous block after the salt instead of before it.
	 * @throws CryptoException
	 */
	public void derive(int iterations, byte[] key, byte[] initialVector, boolean reverse) throws CryptoException
	{
		int keySize = 0;
		if (key != null)
		{
			keySize += key.length;
		}
		if (initialVector != null)
		{
			keySize += initialVector.length;
		}

		byte[] keyBytes = deriveBytes(iterations, algorithm, salt, this.initialVector, keySize, reverse);

		int pos = 0;
		if (key != null)
		{
			System.arraycopy(keyBytes, pos, key, 0, key.length);
			pos += key.length;
		}
		if (initialVector != null)
		{
			System.arraycopy(keyBytes, pos, initialVector, 0, initialVector.length);
			pos += initialVector.length;
		}
	}

	/**
	 * Derives a set of bytes from the password.
	 * @param iterations The number of iterations to use for the password hash.
	 * @param algorithm The algorithm to use for deriving the key.
	 * @param salt An optional salt.
	 * @param password The password to use for deriving the secret key.
	 * @param length The length of the key to generate.
	 * @return The generated key.
	 * @throws CryptoException
	 */
	public static byte[] deriveBytes(int iterations, String algorithm, String salt, byte[] password, int length) throws CryptoException
	{
		return deriveBytes(iterations, algorithm, salt, password, length, false);
	}

	/**
	 * Derives a set of bytes from the password.
	 * @param iterations The number of iterations to use for the password hash.
	 * @param algorithm The algorithm to use for deriving the key.
	 * @param salt An optional salt.
	 * @param password The password to use for deriving the secret key.
	 * @param length The length of the key to generate.
	 * @param reverse True to hash the previous block after the salt instead of before it.
	 * @return The generated key.
	 * @throws CryptoException
	 */
	public static byte[] deriveBytes(int iterations, String algorithm, String salt, byte[] password, int length, boolean reverse) throws CryptoException
	{
		HashAlgorithm algorithmObject = HashAlgorithm.create(algorithm);

		byte[] passwordBytes = EMPTY_BYTES;
		if (salt != null && salt.length() > 0)
		{
			passwordBytes = Str.toBytes(salt);
		}
		if (password == null)
		{
			password = EMPTY_BYTES;
		}

		byte[] keyBytes = new byte[length];
		int keyPos = 0;

		byte[] block = EMPTY_BYTES;

		int blockCount = 0;
		int start = 0;
		int count = 0;
		int max = 0;

		while (keyPos < length)
		{
			max = 0;

			algorithmObject.initialize();

			if (!reverse)
			{
				algorithmObject.transformBlock(block, start, block.length, block, max);
			}

			algorithmObject.transformBlock(passwordBytes, start, passwordBytes.length, passwordBytes, max);

			if (reverse)
			{
				algorithmObject.transformBlock(block, start, block.length, block, max);
			}

			algorithmObject.transformFinalBlock(password, start, password.length);

			block = HashReader.getHash(algorithmObject);

			for (count = 1; count < iterations; count ++)
			{
				algorithmObject.initialize();
				block = algorithmObject.computeHash(block);
			}

			while (keyPos < length && max < block.length)
			{
				keyBytes[keyPos ++] = block[max++];
			}
			blockCount ++;
			start = 0;
		}
		return keyBytes;
	}
}
