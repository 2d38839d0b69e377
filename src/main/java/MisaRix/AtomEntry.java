package MisaRix;

import java.util.Objects;
import java.util.Vector;

class AtomEntry extends oic
{
	private Vector properties = null;
	private Vector links = null;
	private String editLink = null;
	private String etag = null;
	private String basePath = null;

	AtomEntry()
	{
	}

	AtomEntry(nw node, nw parent, int level, String name, String basePath)
	{
		super(node, parent, level, name);
		this.basePath = basePath;
	}

	public String getEtag()
	{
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
		if (editLink == null)
		{
			editLink = "";
			getLinks();
		}
		return editLink;
	}

	@Override
	public void b(String value)
	{
		super.b(value);
		properties = null;
		links = null;
		editLink = etag = null;
	}

	public String getPropertyText(int index)
	{
		switch (index)
		{
			case 0:
			{
				String author = "";
				String name = g();
				String email = f();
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
				return g();
			}
			case 2:
			{
				return f();
			}
		}
		return "";
	}

	public void setPropertyText(int index, String value)
	{
		switch (index)
		{
			case 0:
			{
				int count = value.indexOf(" <");
				int count2 = value.indexOf(">");

				if (count != -1 && count2 != -1)
				{
					f(value.substring(0, count));
					e(value.substring(count + 2, count2));
				}
				else
				{
					f(value);
					e("");
				}
				break;
			}
			case 1:
			{
				f(value);
				break;
			}
			case 2:
			{
				e(value);
				break;
			}
		}
	}

	public Vector getLinks()
	{
		if (links == null)
		{
			links = new Vector();
			nw node;
			if (b != null)
			{
				for (node = b.g(); node != null; node = node.h())
				{
					if (Objects.equals("link", node.d()))
					{
						String rel = getAttributeValue(node, "rel");
						String href = getAttributeValue(node, "href");
						
						if (rel == null)
						{
							continue;
						}

						if (rel.startsWith("http://schemas.microsoft.com"))
						{
							links.add(new pub(getAttributeValue(node, "title"), href, rel));
						}
						else if (rel.equals("edit"))
						{
							editLink = href;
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
		job xw1 = new job(null, new Object());
		xw1.a(" ");
		if (prefixes == null || prefixes.size() <= 0)
		{
			if (prefixes == null)
			{
				prefixes = new Vector();
			}
			prefixes.add(new ika("http://www.w3.org/2005/Atom", ""));
			prefixes.add(new ika("http://schemas.microsoft.com/ado/2007/08/dataservices", "d"));
			prefixes.add(new ika("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"));
		}
		String atom = "";
		String data = "";
		String meta = "";
		xw1.a("1.0", true, true);
		if (InfoUtil.isEmpty(b.b()))
		{
			b.a("http://www.w3.org/2005/Atom");
		}
		xw1.a(b.a(), b.b());
		for (int i = 0; i < prefixes.size(); i++)
		{
			ika prefix = (ika) prefixes.get(i);
			String pkey = "xmlns";
			if (!InfoUtil.isEmpty(prefix.b()))
			{
				pkey = pkey + (":" +  prefix.b());
			}
			xw1.b(pkey, "", prefix.a());
			if (Objects.equals(prefix.a(), "http://www.w3.org/2005/Atom"))
			{
				atom = prefix.b();
			}
			else if (Objects.equals(prefix.a(), "http://schemas.microsoft.com/ado/2007/08/dataservices"))
			{
				data = prefix.b();
			}
			else if (Objects.equals(prefix.a(), "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
			{
				meta = prefix.b();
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

		String id = s();
		if (!InfoUtil.isEmpty(id))
		{
			xw1.a(atom + "id", "http://www.w3.org/2005/Atom", id);
		}
		xw1.a(atom + "title", "http://www.w3.org/2005/Atom");
		xw1.b("type", "http://www.w3.org/2005/Atom", "text");
		xw1.b(K());
		xw1.d();
		String summary = I();
		if (!InfoUtil.isEmpty(summary))
		{
			xw1.a(atom + "summary", "http://www.w3.org/2005/Atom");
			xw1.b("type", "http://www.w3.org/2005/Atom", "text");
			xw1.b(summary);
			xw1.d();
		}
		String email = f();
		xw1.a(atom + "author", "http://www.w3.org/2005/Atom");
		xw1.a(atom + "name", "http://www.w3.org/2005/Atom", g());
		if (!InfoUtil.isEmpty(email))
		{
			xw1.a(atom + "email", "http://www.w3.org/2005/Atom", email);
		}
		xw1.d();
		if (links)
		{
			getLinks();
			for (int j = 0; j < this.links.size(); j++)
			{
				pub link = (pub) this.links.get(j);
				xw1.a(atom + "link", "http://www.w3.org/2005/Atom");
				xw1.b("rel", "http://www.w3.org/2005/Atom", link.c());
				xw1.b("title", "http://www.w3.org/2005/Atom", link.b());
				xw1.b("href", "http://www.w3.org/2005/Atom", link.a());
				xw1.b("type", "http://www.w3.org/2005/Atom", "application/atom+xml;type=entry");
				xw1.d();
			}
		}
		String category = k();
		if (!InfoUtil.isEmpty(category))
		{
			xw1.a(atom + "category", "http://www.w3.org/2005/Atom");
			xw1.b("term", "http://www.w3.org/2005/Atom", category);
			xw1.b("scheme", "http://www.w3.org/2005/Atom", "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
			xw1.d();
		}
		
		xw1.a(atom + "content", "http://www.w3.org/2005/Atom");
		xw1.b("type", "http://www.w3.org/2005/Atom", "application/xml");
		xw1.a(meta + "properties", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		getProperties();
		if (properties.size() > 0)
		{
			sortProperties(properties);
			Vector tagStack = new Vector();
			for (int i= 0; i < properties.size(); i++)
			{
				st property  = (st) properties.get(i);
				writePropertyPath(xw1, data, property.b(), tagStack);
				if (!InfoUtil.isEmpty(property.f()))
				{
					xw1.b(meta + "type", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", property.f());
				}
				if (property.e())
				{
					xw1.b(meta + "null", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "true");
				}
				else
				{
					xw1.b(property.c());
				}
			}
			while (tagStack.size() > 0)
			{
				xw1.d();
				tagStack.removeElementAt(tagStack.size() - 1);
			}
		}
		xw1.d();
		xw1.d();
		xw1.d();
		return xw1.c();
	}

	// Closes the open elements that differ from the "/"-separated name and opens the missing ones.
	private void writePropertyPath(job xw, String dataNs, String name, Vector tagStack)
	{
		if (InfoUtil.isEmpty(name))
		{
			throw new ExceptionFormatter(906, "Name cannot be empty.");
		}

		String[] newStack = name.split("/");
		int i = 0;

		while (i < tagStack.size() && i < newStack.length && Objects.equals(newStack[i], (String) tagStack.get(i)))
		{
			i++;
		}

		while (tagStack.size() > i)
		{
			xw.d();
			tagStack.removeElementAt(tagStack.size() - 1);
		}
		while (i < newStack.length)
		{
			xw.a(dataNs + newStack[i], "http://schemas.microsoft.com/ado/2007/08/dataservices");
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

		for (i = 0, status = false; i < props.size() - 1; i++)
		{
			status = false;
			for (int j = props.size() - 1; j > i; j--)
			{	
				String i1 = ((st) props.get(j)).b();
				String i2 = ((st) props.get(j - 1)).b();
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
	public void a(String attr, String value)
	{ 
		super.a(attr, value);
		properties = null;
	}

	public Vector getProperties()
	{
		if (this.properties == null && b != null)
		{
			this.properties = new Vector();
			nw node;
			if (b != null)
			{
				for (node = b.g(); node != null; node = node.h())
				{
					if (Objects.equals("content", node.d()) && m() == 3)
					{
						collectProperties(node.g("properties"), "", "/content/properties/");
						break;
					}

					if (Objects.equals("properties", node.d()))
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
	private void collectProperties(nw node, String path, String xmlPath)
	{
		nw subNode;
		if (node == null)
		{
			return;
		}

		if (!InfoUtil.isEmpty(path))
		{
			if (!path.endsWith("/"))
			{
				path = path + "/";
			}
		}

		for (subNode = node.g(); subNode != null; subNode = subNode.h())
		{
			if (subNode.k() > 0)
			{
				collectProperties(subNode, path + subNode.d(), xmlPath);
			}
			else
			{
				st action = new st();
				action.b(path + subNode.d());
				action.e(getAttributeValue(subNode, "type"));
				action.a(Objects.equals(getAttributeValue(subNode, "null"), "true"));
				action.c(subNode.m());
				action.a(attributesToString(subNode));
				action.d(this.basePath + xmlPath + path + subNode.d());
				this.properties.add(action);
			}
		}
	}

	private String getAttributeValue(nw node, String name)
	{
		un attr = a(node.b, name);
	
		if (attr == null)
		{
			return "";
		}
		else
		{
			return attr.d();
		}
	}

	private String attributesToString(nw node)
	{
		un attr;
		String ret = "";
		int i;
		for (i = 0; i < node.b.size(); i++)
		{
			attr = (un) node.b.elementAt(i);
			ret += attr.a() + "=\"" + attr.d() + "\" ";
		}
		return ret.trim();
	}
}
