package MisaRix;

import java.io.ByteArrayOutputStream;

/**
 * Reads and writes BER elements: a one-byte tag, a definite length (short or long form) and the
 * content. Reading goes over the bytes given to the constructor; writing collects into its own output.
 */
class AsnBuffer
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final byte[] in;
  private int pos = 0;
  // tag and length of the last header read
  private int tag = 0;
  private int length = 0;

  public AsnBuffer()
  {
    this(new byte[0]);
  }

  public AsnBuffer(byte[] bytes)
  {
    this.in = bytes;
  }

  // writes one element: tag, length and content
  public void writeElement(byte[] content, int tag)
  {
    out.write(tag);
    writeLength(content.length);
    out.write(content, 0, content.length);
  }

  // writes an OBJECT IDENTIFIER from its dotted text, such as 1.2.840.113549
  public void writeOid(String oid, int tag)
  {
    String[] arcs = oid.split("\\.");
    ByteArrayOutputStream ids = new ByteArrayOutputStream();
    // the first two arcs share the first subidentifier
    writeSubId(ids, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
    for (int i = 2; i < arcs.length; i++)
    {
      writeSubId(ids, Long.parseLong(arcs[i]));
    }
    writeElement(ids.toByteArray(), tag);
  }

  // puts a header with this tag and the length of all written so far in front of it
  public void writeSequenceHeader(int tag)
  {
    byte[] body = out.toByteArray();
    out.reset();
    writeElement(body, tag);
  }

  public void write(byte[] bytes)
  {
    out.write(bytes, 0, bytes.length);
  }

  public byte[] toByteArray()
  {
    return out.toByteArray();
  }

  // number of bytes written
  public int getLength()
  {
    return out.size();
  }

  // reads the tag and the length of the next element
  public void readHeader()
  {
    tag = in[pos++] & 0xff;
    int first = in[pos++] & 0xff;
    if (first < 0x80)
    {
      length = first;
      return;
    }
    length = 0;
    for (int n = first & 0x7f; n > 0; n--)
    {
      length = (length << 8) | (in[pos++] & 0xff);
    }
  }

  // reads the content of the element whose header was read last
  public byte[] readContent()
  {
    byte[] content = new byte[length];
    System.arraycopy(in, pos, content, 0, length);
    pos += length;
    return content;
  }

  // reads a whole element and returns its content
  public byte[] readBytes()
  {
    readHeader();
    return readContent();
  }

  public boolean hasRemaining()
  {
    return pos < in.length;
  }

  public int getTag()
  {
    return tag;
  }

  // the tag byte as read, 0 to 255
  public int getTagByte()
  {
    return tag & 0xff;
  }

  private void writeLength(int len)
  {
    if (len < 0x80)
    {
      out.write(len);
      return;
    }
    int n = 0;
    for (int v = len; v != 0; v >>>= 8) n++;
    out.write(0x80 | n);
    for (int i = n - 1; i >= 0; i--)
    {
      out.write(len >>> (8 * i));
    }
  }

  private static void writeSubId(ByteArrayOutputStream ids, long value)
  {
    int groups = 1;
    for (long v = value >>> 7; v != 0; v >>>= 7) groups++;
    for (int i = groups - 1; i > 0; i--)
    {
      ids.write((int) ((value >>> (7 * i)) & 0x7f) | 0x80);
    }
    ids.write((int) (value & 0x7f));
  }
}
