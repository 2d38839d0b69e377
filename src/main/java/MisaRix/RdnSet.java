package MisaRix;

// One relative distinguished name: a SET of type-and-value pairs.
class RdnSet extends SequenceEncoder
{
  public RdnSet()
  {
    tag = 0x31;
  }

  @Override
  protected Asn1Element createElement()
  {
    return new TypeAndValue(new ObjectIdentifier(), new Asn1Element());
  }

  // SEQUENCE of an attribute type (OID) and its value, which may carry any tag
  static class TypeAndValue extends Asn1Element
  {
    ObjectIdentifier type;
    Asn1Element value;

    public TypeAndValue(ObjectIdentifier type, Asn1Element value)
    {
      tag = 0x30;
      this.type = type;
      this.value = value;
    }

    @Override
    public void encode(AsnBuffer enc) throws ExceptionFormatter
    {
      AsnBuffer os = new AsnBuffer();
      type.encode(os);
      value.encode(os);
      os.writeSequenceHeader(tag);
      enc.write(os.toByteArray());
    }

    @Override
    public void decode(AsnBuffer dec) throws ExceptionFormatter
    {
      super.decode(dec);
      AsnBuffer inner = new AsnBuffer(content);
      type.decode(inner);
      value.setValidateTag(false);
      value.decode(inner);
      value.readTag(inner);
    }
  }
}
