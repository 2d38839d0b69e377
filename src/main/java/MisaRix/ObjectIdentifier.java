/*
 * Decodes the content bytes of an element into dotted object-identifier text and encodes that text
 * back through AsnBuffer.
 */
package MisaRix;

class ObjectIdentifier extends Asn1Element
{
	String oid;

	public ObjectIdentifier()
	{
		tag = 6;
	}

	@Override
	public void encode(AsnBuffer buf) throws ExceptionFormatter
	{
		buf.writeOid(oid, tag);
	}

	@Override
	public void decode(AsnBuffer dec) throws ExceptionFormatter
	{
		super.decode(dec);
		int ids[] = decodeSubIds();
		oid = formatOid(ids);
	}

	private int[] decodeSubIds() throws ExceptionFormatter
	{
		int data[] = new int[255];
		
		if (content.length == 0)
		{
			throw new ExceptionFormatter(446, "Error decoding.");
		}

		int pos = 0;
		// Slot 0 is kept free for the first arc, which is split out of the first subidentifier
		// after the loop.
		int dataPos = 1;

		int inputLeft = content.length;
		while (inputLeft > 0)
		{
			int subIdentifier = 0, nextByte;
			do
			{
				if (inputLeft == 0)
				{
					throw new ExceptionFormatter(446, "Error decoding.");
				}
				nextByte = content[pos++] & 0xff;
				inputLeft--;
				// If any of the top seven bits are already set, the next seven-bit shift would
				// overflow 32 bits.
				if ((subIdentifier & 0xfe000000) != 0)
				{
					throw new ExceptionFormatter(446, "Error decoding: subidentifier too loong.");
				}
				
				subIdentifier <<= 7;
				subIdentifier += (nextByte & ~0x80);
			} while ((nextByte & 0x80) != 0);
	
			if (dataPos == 255)
			{
				throw new ExceptionFormatter(446, "Error decoding: MaxObjID value (255) has been reached.");
			}
	
			data[dataPos++] = subIdentifier;
		}
		
		int[] copyin = new int[dataPos];
		System.arraycopy(data, 0, copyin, 0, dataPos);
		data= copyin;

		// The first encoded subidentifier holds the first two arcs.
		int value = data[1];
		// Bytes 0x2A 0x86 0x48 decode to 42 and 840: 42 gives arcs 1 and 2, so the OID is 1.2.840.
		// A value of 100 gives arc 2 (capped) and then 20.
		data[0] = Math.min(value / 40, 2);
		data[1] = value - data[0] * 40;

		return data;
	}

	private static String formatOid(int[] data)
	{
		StringBuffer sb = new StringBuffer();

		int len = data.length;
		for (int i = 0; i < len; i ++)
		{
			// Masking prints each value as unsigned 32-bit, since a full 32-bit subidentifier can
			// be negative as an int.
			sb.append(0xFFFFFFFFL & (long)data[i]);
			if (i < len - 1)
			{
				sb.append('.');
			}
		}
		return sb.toString();
	}
}
