/*
 * Callback contract for record data: raw field bytes with their type, record offset and length,
 * string values with encoded flags, and record types.
 */
package MisaRix;

/**
 * Receives record values and field data.
 */
public interface ValueSink {
	public void putBytes(byte[] data, String fieldType, long recordOffset, int fieldLength);
	public void putValues(String[] values, boolean[] encoded);
	public void putValue(String values, int fieldIndex, int fieldLength, String setValues, boolean[] encoded);
	public void putRecordType(int recordType, boolean[] encoded);
	public void putRecordType(int recordType);
}
