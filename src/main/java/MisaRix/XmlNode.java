/*
 * Builds a lightweight tree of element nodes from XML text and lets callers walk and edit it.
 * parse runs a namespace-aware DOM parser, and read copies each element recursively. For each
 * element it copies the attributes, joins the element's own text and CDATA into one string, and
 * copies the child elements. Children are chained as a singly linked list through next, and
 * firstChild and lastChild are kept so that appending does not walk the chain. Other DOM node
 * kinds, such as comments, are dropped. Parser failures are rethrown as ExceptionFormatter.
 */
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
class XmlNode
{
	Vector attributes = new Vector(); // the attributes (XmlAttribute)
	private String name;
	private String localName;
	private String namespace;
	private String text = "";
	private XmlNode firstChild = null;
	private XmlNode lastChild = null;
	private XmlNode next = null;

	XmlNode(String name, String namespace)
	{
		this.name = name;
		// For "soap:Body" the local name is "Body". With no colon, indexOf gives -1, so the whole
		// name is kept.
		this.localName = name.substring(name.indexOf(':') + 1);
		// A missing namespace is stored as "" here, whereas setNamespace stores its argument
		// exactly as given.
		this.namespace = namespace == null ? "" : namespace;
	}

	// Reads XML text into nodes and returns the root element.
	static XmlNode parse(String xml)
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

	private static XmlNode read(Element element)
	{
		XmlNode node = new XmlNode(element.getTagName(), element.getNamespaceURI());
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			// getNodeName gives the name as written, including any prefix.
			node.attributes.add(new XmlAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				node.appendChild(read((Element) child));
			}
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Only the element's direct text is joined: for <a>x<b>y</b>z</a> the text of a is
				// "xz", and "y" belongs to b.
				text.append(child.getNodeValue());
			}
		}
		node.text = text.toString();
		return node;
	}

	public String getName()
	{
		return name;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getLocalName()
	{
		return localName;
	}

	public XmlNode getFirstChild()
	{
		return firstChild;
	}

	// The first child element with the local name.
	public XmlNode getChild(String name)
	{
		for (XmlNode node = firstChild; node != null; node = node.next)
		{
			// The match is on the local name alone, so prefix and namespace are ignored, and the
			// first match in document order wins.
			if (node.localName.equals(name))
			{
				return node;
			}
		}
		return null;
	}

	public XmlNode getNextSibling()
	{
		return next;
	}

	public int getChildCount()
	{
		int count = 0;
		// The count walks the whole chain on each call.
		for (XmlNode node = firstChild; node != null; node = node.next)
		{
			count++;
		}
		return count;
	}

	public String getText()
	{
		return text;
	}

	// Sets the text; like the DOM's setTextContent it drops the child elements.
	public void setText(String text)
	{
		this.text = text;
		firstChild = null;
		lastChild = null;
	}

	public void appendChild(XmlNode child)
	{
		// On the first append the child becomes both ends of the list; later appends link it after
		// the current last child.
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
