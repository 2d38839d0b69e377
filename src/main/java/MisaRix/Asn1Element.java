package MisaRix;

// Asn1Element holds the raw content bytes of a single tagged ASN.1 value
// and encodes or decodes it with an AsnBuffer.

class Asn1Element
{
  /**
   * Error code of a type mismatch: a wrong tag below, or a wrong element in an RDNSequence.
   */
  public static final int TYPE_ERROR = 222;
  int tag = 5;
  byte [] content = new byte[0];
  /**
   * When true, decode checks the tag loosely with checkTag.
   */
  boolean validateTag =  true;
  // length of the last encoded output
  int encodedLength = 0;
  boolean present = true;

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  public void setValidateTag(boolean validate)
  {
    this.validateTag = validate;
  }

  public void setPresent(boolean present)
  {
    this.present = present;
  }

  public boolean isPresent()
  {
    return present;
  }

  public void encode(AsnBuffer enc) throws ExceptionFormatter
  {
    enc.writeElement(content, tag);
  }

  public void decode(byte [] bytes) throws ExceptionFormatter
  {
    decode(new AsnBuffer(bytes));
  }

  public void decode(AsnBuffer dec) throws ExceptionFormatter
  {
    // The header must be read before the content. The content is stored before the tag check, so a
    // mismatch throws with the new content already kept.
    dec.readHeader();
    this.content = dec.readContent();
    if (validateTag) checkTag(dec);
  }

  // convenience methods to encode and return the byte output
  public byte[] toBytes() throws ExceptionFormatter
  {
    AsnBuffer encoder = new AsnBuffer();
    this.encode(encoder);
    byte [] outData = encoder.toByteArray();
    this.encodedLength = encoder.getLength();
    return outData;
  }

  // compares the tags while ignoring the constructed bit (0x20)
  protected void checkTag(AsnBuffer dec) throws ExceptionFormatter
  {
    // only perform a loose comparison
    if ((dec.getTag() & ~0x20) != (this.tag & ~0x20))
    {
      throw new ExceptionFormatter(Asn1Element.TYPE_ERROR, "ASN type mismatch. Expected: " + this.tag + " Found: " + dec.getTagByte());
    }
  }

  // requires the tag to match exactly
  protected void checkExactTag(AsnBuffer dec) throws ExceptionFormatter
  {
    // Compares the full tag byte, including the constructed bit.
    if (dec.getTagByte() != this.tag)
    {
      throw new ExceptionFormatter(Asn1Element.TYPE_ERROR, "ASN type mismatch. Expected: " + this.tag + " Found: " + dec.getTagByte());
    }
  }

  protected void readTag(AsnBuffer dec)
  {
    // Adopts the decoder's tag, so later checks compare against what was read.
    tag = dec.getTag();
  }

}
