/*
 * An ASN.1 element with tag 0x04 that holds a raw byte array, written by writeElement and read
 * back by readBytes.
 */
package MisaRix;

class ByteStringValue extends Asn1Element {
    byte[] data = new byte[]{ };

    public ByteStringValue() {
        tag = 0x04;
    }

    public ByteStringValue(byte[] data) {
        tag = 0x04;
        this.data = data;
    }

    @Override
    public void encode(AsnBuffer buffer) throws ExceptionFormatter {
        buffer.writeElement(data, tag);
    }

    @Override
    public void decode(AsnBuffer buffer) throws ExceptionFormatter {
        // The data field is replaced before checkTag runs, so it holds the new bytes even if the
        // tag check fails.
        data = buffer.readBytes();
        checkTag(buffer);
    }
}
