/*
 * Holds one record header's fields as public values.
 */
package MisaRix;

class RecordHeader {
	public byte kind;
	public byte flags;
	public int count;
	public long size;
	public long offset;
	public long length;
	public byte[] key;
	public byte[] payload;

	public boolean hasPayload() {
		// Both must hold: the flag bit valued 8 is set and size exceeds 16, so size 16 gives
		// false.
		if ((flags & 8L) > 0L)
			if (size - 16L > 0L)
				return true;

		return false;
	}
}
