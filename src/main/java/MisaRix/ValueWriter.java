/*
 * Declares only the signatures for writing values keyed by an int index or by a name: strings,
 * ints, a boolean array, field definitions, typed fields, byte blocks and an end marker.
 * Implementers decide what each argument means.
 */
package MisaRix;

public interface ValueWriter
{
	void writeStringValue(int index, String value);
	void writeNamedInt(String name, int index, String value);
	void writeIntString(int index, String value);
	void writeInt(int index);
	void writeTagString(int index, String value);
	void writeNameValue(String index, String value);
	void writeBooleanArray(String index, boolean[] value);
	void writeFieldDefinition(String index, String value, String value2, String value3, String value4, boolean value5);
	void writeTypedField(String index, int value, String value2);
	void writeEnd(int index);
	void writeBytes(int index, long value, int value2, byte[] value3);
}
