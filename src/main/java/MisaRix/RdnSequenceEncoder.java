/*
 * Encodes a tag 0x30 sequence whose elements must all be RdnSet instances, and supplies RdnSet as
 * the element created for decoding.
 */
package MisaRix;

class RdnSequenceEncoder extends SequenceEncoder {

    public RdnSequenceEncoder() {
        tag = 0x30;
    }

    @Override
    public void encode(AsnBuffer wr) throws ExceptionFormatter {
        AsnBuffer os = new AsnBuffer();
        // Every element must be an RdnSet. The first one that is not raises Asn1Element.TYPE_ERROR.
        for (int i = 0; i < elements.size(); i++) {
            if (!(elements.get(i) instanceof RdnSet)) {
                throw(new ExceptionFormatter(Asn1Element.TYPE_ERROR, "Type validation error in RDNSequence."));
            }
            ((RdnSet)elements.get(i)).encode(os);
        }
        // The header is added only after every element is encoded into os, so a type error leaves
        // wr unchanged.
        os.writeSequenceHeader(tag);
        wr.write(os.toByteArray());
    }

    @Override
    protected Asn1Element createElement() {
        return new RdnSet();
    }
}
