package MisaRix;

class FixedRecord extends Asn1Element{
	public FixedRecord() {
		this.tag = 5;
	}
	@Override
	public void encode(Asn1Codec encoder) throws ExceptionFormatter {
		encoder.writeTag(tag);
	}
	@Override
	public void decode(Asn1Codec decoder) throws ExceptionFormatter {
		// Reads the length before checking the tag. Encoding writes only the tag.
		decoder.readLength();
		checkTag(decoder);
	}
}
