/*
 * Models an element that carries tag 5 and no content bytes.
 */
package MisaRix;

class FixedRecord extends Asn1Element{
	public FixedRecord() {
		this.tag = 5;
	}
	@Override
	public void encode(AsnBuffer encoder) throws ExceptionFormatter {
		// The empty array writes a zero-length body under tag 5.
		encoder.writeElement(new byte[0], tag);
	}
	@Override
	public void decode(AsnBuffer decoder) throws ExceptionFormatter {
		// Reads the header before checking the tag.
		decoder.readHeader();
		checkTag(decoder);
	}
}
