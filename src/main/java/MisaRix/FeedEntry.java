package MisaRix;

import java.util.Vector;

// An entry over an XML element: id, title, summary, author, category and the form of its content.
class FeedEntry
{
	protected XmlNode root = null; // the entry's root node

	FeedEntry()
	{
	}

	// The parent, level and name are not kept: nothing reads them.
	FeedEntry(XmlNode node, XmlNode parent, int level, String name)
	{
		this.root = node;
	}

	// Reads the entry from XML text.
	public void load(String xml)
	{
		root = XmlNode.parse(xml);
	}

	// Sets the text of the child element at the "/"-separated path, adding the elements it lacks
	// in the namespace and with the prefix of their parent.
	public void setText(String path, String value)
	{
		XmlNode node = root;
		for (String part : path.split("/"))
		{
			XmlNode child = node.getChild(part);
			if (child == null)
			{
				String prefix = node.getName().substring(0, node.getName().length() - node.getLocalName().length());
				child = new XmlNode(prefix + part, node.getNamespace());
				node.appendChild(child);
			}
			node = child;
		}
		node.setText(value);
	}

	private String text(String path)
	{
		XmlNode node = root;
		for (String part : path.split("/"))
		{
			if (node == null)
			{
				return "";
			}
			node = node.getChild(part);
		}
		return node == null ? "" : node.getText();
	}

	public String getAuthorName()
	{
		return text("author/name");
	}

	public void setAuthorName(String value)
	{
		setText("author/name", value);
	}

	public String getAuthorEmail()
	{
		return text("author/email");
	}

	public void setAuthorEmail(String value)
	{
		setText("author/email", value);
	}

	public String getId()
	{
		return text("id");
	}

	public String getTitle()
	{
		return text("title");
	}

	public String getSummary()
	{
		return text("summary");
	}

	// The term of the category.
	public String getCategory()
	{
		XmlNode category = root == null ? null : root.getChild("category");
		XmlAttribute term = category == null ? null : findAttribute(category.attributes, "term");
		return term == null ? "" : term.getValue();
	}

	// The form of the content: 0 none, 1 text, 2 html or xhtml, 3 xml, 4 other media.
	public int getContentForm()
	{
		XmlNode content = root == null ? null : root.getChild("content");
		if (content == null)
		{
			return 0;
		}
		XmlAttribute attr = findAttribute(content.attributes, "type");
		String type = attr == null ? "" : attr.getValue().toLowerCase();
		if (type.equals("") || type.equals("text"))
		{
			return 1;
		}
		if (type.equals("html") || type.equals("xhtml"))
		{
			return 2;
		}
		if (type.endsWith("/xml") || type.endsWith("+xml"))
		{
			return 3;
		}
		return 4;
	}

	// The attribute with the local name, whatever its prefix.
	public XmlAttribute findAttribute(Vector attrs, String name)
	{
		for (int i = 0; i < attrs.size(); i++)
		{
			XmlAttribute attr = (XmlAttribute) attrs.elementAt(i);
			if (attr.getName().substring(attr.getName().indexOf(':') + 1).equals(name))
			{
				return attr;
			}
		}
		return null;
	}
}
