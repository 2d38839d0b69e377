package MisaRix;

class ByteStringValue extends Asn1Type {
    /**
     * Starts as an empty array, so the default constructor leaves no content.
     */
    byte[] data = new byte[]{ };

    public ByteStringValue() {
        // 0x04 is the ASN.1 OCTET STRING tag.
        tag = 0x04;
    }

    public ByteStringValue(byte[] data) {
        tag = 0x04;
        this.data = data;
    }

    @Override
    public void encode(Asn1Buffer buffer) throws ErrorUtil {
        buffer.writeBoolean(false);
    }

    @Override
    public void decode(Asn1Buffer buffer) throws ErrorUtil {
        data = buffer.readBytes();
        checkTag(buffer);
    }
}
