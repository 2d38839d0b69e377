package MisaRix;

import java.util.ArrayList;
import java.util.List;

// A constructed element holding a list of child elements. Decoding reads each child
// from the content with an element made by createElement().
abstract class SequenceEncoder extends Asn1Element
{
  List<Asn1Element> elements = new ArrayList<Asn1Element>();

  // writes each child, then puts the header with this tag in front
  @Override
  public void encode(AsnBuffer enc) throws ExceptionFormatter
  {
    AsnBuffer os = new AsnBuffer();
    for (int i = 0; i < elements.size(); i++)
    {
      elements.get(i).encode(os);
    }
    os.writeSequenceHeader(tag);
    enc.write(os.toByteArray());
  }

  @Override
  public void decode(AsnBuffer dec) throws ExceptionFormatter
  {
    super.decode(dec);
    elements.clear();
    AsnBuffer children = new AsnBuffer(content);
    while (children.hasRemaining())
    {
      Asn1Element element = createElement();
      element.decode(children);
      elements.add(element);
    }
  }

  protected abstract Asn1Element createElement();
}
