/*
 * Reads an Atom entry held as an XmlNode tree and writes it back as Atom XML with data-service
 * properties. Links, the edit link, the etag and the property list are parsed lazily from the
 * root's direct children on first request and then cached. load clears those caches and setText
 * clears the property cache, so the next getter reparses. toXml gathers id, title, summary,
 * author, links, category and the flattened properties, sorting the properties so that
 * writePropertyPath can rebuild nested elements from slash-separated names with one shared tag
 * stack.
 */
package MisaRix;

import java.util.Objects;
import java.util.Vector;

class AtomEntry extends FeedEntry
{
	/**
	 * Cached flat property list built by getProperties; null means it must be rebuilt.
	 */
	private Vector properties = null;
	/**
	 * Links whose rel starts with the Microsoft schema URI; null means the root has not been
	 * scanned yet.
	 */
	private Vector links = null;
	private String editLink = null;
	private String etag = null;
	/**
	 * Prefix put in front of each property's path, for example basePath + "/properties/" +
	 * "Address/City".
	 */
	private String basePath = null;

	AtomEntry()
	{
	}

	AtomEntry(XmlNode node, XmlNode parent, int level, String name, String basePath)
	{
		super(node, parent, level, name);
		this.basePath = basePath;
	}

	public String getEtag()
	{
		// getLinks assigns etag only while it is empty, so it is set to "" first; it stays "" when
		// no edit or edit-media link carries an etag.
		if (etag == null)
		{
			etag = "";
			getLinks();
		}
		return etag;
	}

	public void setEtag(String value)
	{
		etag = value;
	}

	public String getEditLink()
	{
		// Stays "" when the entry has no link with rel "edit".
		if (editLink == null)
		{
			editLink = "";
			getLinks();
		}
		return editLink;
	}

	@Override
	public void load(String value)
	{
		// Clears every cache so the getters reparse the newly loaded content instead of returning
		// stale values.
		super.load(value);
		properties = null;
		links = null;
		editLink = etag = null;
	}

	/**
	 * Index 0 combines name and email as "name <email>", so name "Ann" and email "a@x" give "Ann
	 * <a@x>", and an empty name gives " <a@x>". Indexes 1 and 2 return the parts, and any other
	 * index returns "".
	 */
	public String getPropertyText(int index)
	{
		switch (index)
		{
			case 0:
			{
				String author = "";
				String name = getAuthorName();
				String email = getAuthorEmail();
				if (!InfoUtil.isEmpty(name))
				{
					author += name;
				}
				if (!InfoUtil.isEmpty(email))
				{
					author += " <";
					author += email;
					author += ">";
				}
				return author;
			}
			case 1:
			{
				return getAuthorName();
			}
			case 2:
			{
				return getAuthorEmail();
			}
		}
		return "";
	}

	/**
	 * Index 0 reverses getPropertyText: for "Ann <a@x>", emailStart is 3 and emailEnd is 8, giving
	 * name "Ann" and email "a@x". Without both markers, the whole value becomes the name and the
	 * email is cleared. Other indexes change nothing.
	 */
	public void setPropertyText(int index, String value)
	{
		switch (index)
		{
			case 0:
			{
				int emailStart = value.indexOf(" <");
				int emailEnd = value.indexOf(">");

				if (emailStart != -1 && emailEnd != -1)
				{
					setAuthorName(value.substring(0, emailStart));
					setAuthorEmail(value.substring(emailStart + 2, emailEnd));
				}
				else
				{
					setAuthorName(value);
					setAuthorEmail("");
				}
				break;
			}
			case 1:
			{
				setAuthorName(value);
				break;
			}
			case 2:
			{
				setAuthorEmail(value);
				break;
			}
		}
	}

	public Vector getLinks()
	{
		if (links == null)
		{
			links = new Vector();
			XmlNode node;
			if (root != null)
			{
				for (node = root.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if (Objects.equals("link", node.getLocalName()))
					{
						// A missing attribute comes back as "", so a link without rel matches none
						// of the branches below.
						String rel = getAttributeValue(node, "rel");
						String href = getAttributeValue(node, "href");
						
						if (rel == null)
						{
							continue;
						}

						if (rel.startsWith("http://schemas.microsoft.com"))
						{
							links.add(new AtomLink(getAttributeValue(node, "title"), href, rel));
						}
						else if (rel.equals("edit"))
						{
							editLink = href;
							// The etag is taken only while none is set yet, so the first edit or
							// edit-media link that carries one wins.
							if (!InfoUtil.isEmpty(getAttributeValue(node, "etag")) && InfoUtil.isEmpty(etag))
							{
								etag = getAttributeValue(node, "etag");
							}
						}
						else if (rel.equals("edit-media"))
						{
							if (!InfoUtil.isEmpty(getAttributeValue(node, "etag")) && InfoUtil.isEmpty(etag))
							{
								etag = getAttributeValue(node, "etag");
							}
						}
					}
				}
			}
		}
		return links;
	}

	public byte[] toXml(Vector prefixes, boolean links)
	{
		XmlWriter xw = new XmlWriter(null, new Object());
		xw.setIndent(" ");
		// A null or empty list gets the three default namespaces; an empty list passed in is
		// filled in place, so the caller sees the added entries.
		if (prefixes == null || prefixes.size() <= 0)
		{
			if (prefixes == null)
			{
				prefixes = new Vector();
			}
			prefixes.add(new XmlNamespace("http://www.w3.org/2005/Atom", ""));
			prefixes.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices", "d"));
			prefixes.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"));
		}
		String atom = "";
		String data = "";
		String meta = "";
		xw.writeDeclaration("1.0", true, true);
		// Gives the root the Atom namespace when it has none, which changes the tree itself and
		// not just the output.
		if (InfoUtil.isEmpty(root.getNamespace()))
		{
			root.setNamespace("http://www.w3.org/2005/Atom");
		}
		xw.startElement(root.getName(), root.getNamespace());
		// Each namespace is declared on the root, and the prefixes for Atom, data and metadata are
		// remembered; an empty prefix leaves element names unqualified, while "d" becomes "d:".
		for (int i = 0; i < prefixes.size(); i++)
		{
			XmlNamespace prefix = (XmlNamespace) prefixes.get(i);
			String pkey = "xmlns";
			if (!InfoUtil.isEmpty(prefix.getPrefix()))
			{
				pkey = pkey + (":" +  prefix.getPrefix());
			}
			xw.writeAttribute(pkey, "", prefix.getUri());
			if (Objects.equals(prefix.getUri(), "http://www.w3.org/2005/Atom"))
			{
				atom = prefix.getPrefix();
			}
			else if (Objects.equals(prefix.getUri(), "http://schemas.microsoft.com/ado/2007/08/dataservices"))
			{
				data = prefix.getPrefix();
			}
			else if (Objects.equals(prefix.getUri(), "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
			{
				meta = prefix.getPrefix();
			}
		}

		if (!InfoUtil.isEmpty(atom))
		{
			atom += ":";
		}
		if (!InfoUtil.isEmpty(data))
		{
			data += ":";
		}
		if (!InfoUtil.isEmpty(meta))
		{
			meta += ":";
		}

		String id = getId();
		if (!InfoUtil.isEmpty(id))
		{
			xw.writeElement(atom + "id", "http://www.w3.org/2005/Atom", id);
		}
		// Title is written even when empty, unlike id and summary, which are skipped when empty.
		xw.startElement(atom + "title", "http://www.w3.org/2005/Atom");
		xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
		xw.writeText(getTitle());
		xw.endElement();
		String summary = getSummary();
		if (!InfoUtil.isEmpty(summary))
		{
			xw.startElement(atom + "summary", "http://www.w3.org/2005/Atom");
			xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
			xw.writeText(summary);
			xw.endElement();
		}
		String email = getAuthorEmail();
		xw.startElement(atom + "author", "http://www.w3.org/2005/Atom");
		xw.writeElement(atom + "name", "http://www.w3.org/2005/Atom", getAuthorName());
		if (!InfoUtil.isEmpty(email))
		{
			xw.writeElement(atom + "email", "http://www.w3.org/2005/Atom", email);
		}
		xw.endElement();
		// Only the collected schema links are written back, each typed as an entry; the edit and
		// edit-media links are not re-emitted.
		if (links)
		{
			getLinks();
			for (int j = 0; j < this.links.size(); j++)
			{
				AtomLink link = (AtomLink) this.links.get(j);
				xw.startElement(atom + "link", "http://www.w3.org/2005/Atom");
				xw.writeAttribute("rel", "http://www.w3.org/2005/Atom", link.getRel());
				xw.writeAttribute("title", "http://www.w3.org/2005/Atom", link.getTitle());
				xw.writeAttribute("href", "http://www.w3.org/2005/Atom", link.getHref());
				xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/atom+xml;type=entry");
				xw.endElement();
			}
		}
		String category = getCategory();
		if (!InfoUtil.isEmpty(category))
		{
			xw.startElement(atom + "category", "http://www.w3.org/2005/Atom");
			xw.writeAttribute("term", "http://www.w3.org/2005/Atom", category);
			xw.writeAttribute("scheme", "http://www.w3.org/2005/Atom", "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
			xw.endElement();
		}
		
		xw.startElement(atom + "content", "http://www.w3.org/2005/Atom");
		xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/xml");
		xw.startElement(meta + "properties", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		getProperties();
		if (properties.size() > 0)
		{
			// Sorting puts names that share a path prefix next to each other, so open parent
			// elements can be reused instead of repeated; the sort reorders the cached list.
			sortProperties(properties);
			Vector tagStack = new Vector();
			for (int i= 0; i < properties.size(); i++)
			{
				AtomProperty property  = (AtomProperty) properties.get(i);
				// Leaves the leaf element open, so the type and null attributes and the text land
				// inside it.
				writePropertyPath(xw, data, property.getName(), tagStack);
				if (!InfoUtil.isEmpty(property.getType()))
				{
					xw.writeAttribute(meta + "type", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", property.getType());
				}
				if (property.isNull())
				{
					xw.writeAttribute(meta + "null", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "true");
				}
				else
				{
					xw.writeText(property.getValue());
				}
			}
			// Closes whatever the last property left open before properties, content and the root
			// are closed in that order.
			while (tagStack.size() > 0)
			{
				xw.endElement();
				tagStack.removeElementAt(tagStack.size() - 1);
			}
		}
		xw.endElement();
		xw.endElement();
		xw.endElement();
		return xw.toBytes();
	}

	// Closes the open elements that differ from the "/"-separated name and opens the missing ones.
	private void writePropertyPath(XmlWriter xw, String dataNs, String name, Vector tagStack)
	{
		if (InfoUtil.isEmpty(name))
		{
			throw new ExceptionFormatter(906, "Name cannot be empty.");
		}

		String[] newStack = name.split("/");
		int i = 0;

		// Counts the leading segments shared with the open path. With the stack [Address, City]
		// and the name "Address/Zip", one segment matches, City is closed, Zip is opened, and the
		// stack becomes [Address, Zip]. A duplicate name opens nothing, so its attributes and text
		// go into the element already open.
		while (i < tagStack.size() && i < newStack.length && Objects.equals(newStack[i], tagStack.get(i)))
		{
			i++;
		}

		while (tagStack.size() > i)
		{
			xw.endElement();
			tagStack.removeElementAt(tagStack.size() - 1);
		}
		while (i < newStack.length)
		{
			xw.startElement(dataNs + newStack[i], "http://schemas.microsoft.com/ado/2007/08/dataservices");
			tagStack.add(newStack[i]);
			i++;
		}
	}

	// Bubble sort by property name.
	private void sortProperties(Vector props)
	{
		int i;
		boolean status;
		if (props == null || props.size() <= 1)
		{
			return;
		}

		// Each pass carries the smallest remaining name down to index i and stops early once a
		// pass makes no swap. compareTo is case-sensitive, so "Zip" sorts before "city".
		for (i = 0, status = false; i < props.size() - 1; i++)
		{
			status = false;
			for (int j = props.size() - 1; j > i; j--)
			{	
				String i1 = ((AtomProperty) props.get(j)).getName();
				String i2 = ((AtomProperty) props.get(j - 1)).getName();
				if (i1.compareTo(i2) < 0)
				{
					Object temp = props.get(j);
					props.removeElementAt(j);
					props.insertElementAt(temp, j - 1);
					status = true;
				}
			}
			if (!status)
			{
				return;
			}
		}
		return;
	}
	
	@Override
	public void setText(String attr, String value)
	{ 
		super.setText(attr, value);
		properties = null;
	}

	public Vector getProperties()
	{
		// Returns null when there is no root. Only the first matching content or properties child
		// is read.
		if (this.properties == null && root != null)
		{
			this.properties = new Vector();
			XmlNode node;
			if (root != null)
			{
				for (node = root.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if (Objects.equals("content", node.getLocalName()) && getContentForm() == 3)
					{
						collectProperties(node.getChild("properties"), "", "/content/properties/");
						break;
					}

					if (Objects.equals("properties", node.getLocalName()))
					{
						collectProperties(node, "", "/properties/");
						break;
					}
				}
			}
		}
		return this.properties;
	}

	// Walks the child nodes recursively; leaf nodes become properties named by their path.
	private void collectProperties(XmlNode node, String path, String xmlPath)
	{
		XmlNode subNode;
		if (node == null)
		{
			return;
		}

		// A trailing slash is added so child names append cleanly, turning "Address" into
		// "Address/City".
		if (!InfoUtil.isEmpty(path))
		{
			if (!path.endsWith("/"))
			{
				path = path + "/";
			}
		}

		for (subNode = node.getFirstChild(); subNode != null; subNode = subNode.getNextSibling())
		{
			// Nodes with children are flattened recursively, and nodes without children become
			// properties named by their path.
			if (subNode.getChildCount() > 0)
			{
				collectProperties(subNode, path + subNode.getLocalName(), xmlPath);
			}
			else
			{
				AtomProperty property = new AtomProperty();
				property.setName(path + subNode.getLocalName());
				property.setType(getAttributeValue(subNode, "type"));
				// Marked null only when the attribute is exactly "true".
				property.setNull(Objects.equals(getAttributeValue(subNode, "null"), "true"));
				property.setValue(subNode.getText());
				property.setAttributes(attributesToString(subNode));
				property.setPath(this.basePath + xmlPath + path + subNode.getLocalName());
				this.properties.add(property);
			}
		}
	}

	private String getAttributeValue(XmlNode node, String name)
	{
		XmlAttribute attr = findAttribute(node.attributes, name);
	
		// A missing attribute yields "" rather than null.
		if (attr == null)
		{
			return "";
		}
		else
		{
			return attr.getValue();
		}
	}

	/**
	 * Joins the attributes as name="value" pairs, so a="1" b="2" becomes that exact string; trim
	 * drops the final space, and a node with no attributes gives "".
	 */
	private String attributesToString(XmlNode node)
	{
		XmlAttribute attr;
		String ret = "";
		int i;
		for (i = 0; i < node.attributes.size(); i++)
		{
			attr = (XmlAttribute) node.attributes.elementAt(i);
			ret += attr.getName() + "=\"" + attr.getValue() + "\" ";
		}
		return ret.trim();
	}
}
