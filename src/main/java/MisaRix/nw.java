package MisaRix;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// An XML element node: its attributes, text, child elements and next sibling.
class nw
{
	Vector b = new Vector(); // the attributes (un)
	private String name;
	private String localName;
	private String namespace;
	private String text = "";
	private nw firstChild = null;
	private nw lastChild = null;
	private nw next = null;

	nw(String name, String namespace)
	{
		this.name = name;
		this.localName = name.substring(name.indexOf(':') + 1);
		this.namespace = namespace == null ? "" : namespace;
	}

	// Reads XML text into nodes and returns the root element.
	static nw parse(String xml)
	{
		InputSource source = new InputSource(new StringReader(xml));
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return read(factory.newDocumentBuilder().parse(source).getDocumentElement());
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new ExceptionFormatter(e);
		}
	}

	private static nw read(Element element)
	{
		nw node = new nw(element.getTagName(), element.getNamespaceURI());
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			node.b.add(new un(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				node.a(read((Element) child));
			}
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		node.text = text.toString();
		return node;
	}

	public String a()
	{
		return name;
	}

	public void a(String namespace)
	{
		this.namespace = namespace;
	}

	public String b()
	{
		return namespace;
	}

	public String d()
	{
		return localName;
	}

	public nw g()
	{
		return firstChild;
	}

	// The first child element with the local name.
	public nw g(String name)
	{
		for (nw node = firstChild; node != null; node = node.next)
		{
			if (node.localName.equals(name))
			{
				return node;
			}
		}
		return null;
	}

	public nw h()
	{
		return next;
	}

	public int k()
	{
		int count = 0;
		for (nw node = firstChild; node != null; node = node.next)
		{
			count++;
		}
		return count;
	}

	public String m()
	{
		return text;
	}

	// Sets the text; like the DOM's setTextContent it drops the child elements.
	public void m(String text)
	{
		this.text = text;
		firstChild = null;
		lastChild = null;
	}

	public void a(nw child)
	{
		if (lastChild == null)
		{
			firstChild = child;
		}
		else
		{
			lastChild.next = child;
		}
		lastChild = child;
	}
}
