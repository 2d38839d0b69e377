package MisaRix;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

// An XML writer: indented elements, attributes and text, giving UTF-8 bytes. It declares the namespace
// of an element or prefixed attribute that is not yet bound to its prefix in scope.
class XmlWriter
{
	private StringBuilder xml = new StringBuilder();
	private String indent = "";
	private Vector<Element> open = new Vector<>(); // the open elements
	private boolean startOpen = false; // the last start tag still takes attributes

	private static class Element
	{
		String name;
		HashMap<String, String> scope; // prefix -> namespace
		Vector<String[]> needed = new Vector<>(); // {prefix, namespace} to bind before the tag closes
		boolean children = false;
		boolean text = false;
	}

	// AtomEntry gives no stream (null) and takes the bytes from toBytes(), so neither argument is kept.
	XmlWriter(OutputStream out, Object lock)
	{
	}

	public void setIndent(String indent)
	{
		this.indent = indent;
	}

	public void writeDeclaration(String version, boolean encoding, boolean standalone)
	{
		xml.append("<?xml version=\"").append(version).append("\"");
		if (encoding)
		{
			xml.append(" encoding=\"utf-8\"");
		}
		if (standalone)
		{
			xml.append(" standalone=\"yes\"");
		}
		xml.append("?>");
	}

	// Starts an element.
	public void startElement(String name, String namespace)
	{
		closeStart();
		Element parent = open.isEmpty() ? null : open.lastElement();
		Element element = new Element();
		element.name = name;
		element.scope = parent == null ? new HashMap<>() : new HashMap<>(parent.scope);
		element.needed.add(new String[] {prefixOf(name), namespace});
		if (parent != null)
		{
			parent.children = true;
		}
		newLine(open.size());
		xml.append('<').append(name);
		open.add(element);
		startOpen = true;
	}

	// Writes an element holding text.
	public void writeElement(String name, String namespace, String text)
	{
		startElement(name, namespace);
		writeText(text);
		endElement();
	}

	// Writes an attribute of the element just started.
	public void writeAttribute(String name, String namespace, String value)
	{
		Element element = open.lastElement();
		if (name.equals("xmlns") || name.startsWith("xmlns:"))
		{
			element.scope.put(name.equals("xmlns") ? "" : name.substring(6), value);
		}
		else if (name.indexOf(':') != -1)
		{
			element.needed.add(new String[] {prefixOf(name), namespace});
		}
		xml.append(' ').append(name).append("=\"").append(InfoUtil.xmlEncode(value)).append('"');
	}

	// Writes text inside the open element.
	public void writeText(String text)
	{
		closeStart();
		open.lastElement().text = true;
		xml.append(InfoUtil.xmlEncode(text));
	}

	// Ends the open element.
	public void endElement()
	{
		Element element = open.lastElement();
		if (startOpen)
		{
			declare(element);
			xml.append(" />");
			startOpen = false;
		}
		else
		{
			if (element.children && !element.text)
			{
				newLine(open.size() - 1);
			}
			xml.append("</").append(element.name).append('>');
		}
		open.removeElementAt(open.size() - 1);
	}

	public byte[] toBytes()
	{
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void closeStart()
	{
		if (startOpen)
		{
			declare(open.lastElement());
			xml.append('>');
			startOpen = false;
		}
	}

	private void declare(Element element)
	{
		for (String[] need : element.needed)
		{
			String bound = element.scope.get(need[0]);
			if (need[1] != null && !need[1].equals(bound == null ? "" : bound) && (need[0].equals("") || !need[1].equals("")))
			{
				element.scope.put(need[0], need[1]);
				xml.append(need[0].equals("") ? " xmlns" : " xmlns:" + need[0]).append("=\"").append(InfoUtil.xmlEncode(need[1])).append('"');
			}
		}
	}

	private void newLine(int depth)
	{
		if (xml.length() > 0)
		{
			xml.append('\n');
			for (int i = 0; i < depth; i++)
			{
				xml.append(indent);
			}
		}
	}

	private static String prefixOf(String name)
	{
		int colon = name.indexOf(':');
		return colon == -1 ? "" : name.substring(0, colon);
	}
}
