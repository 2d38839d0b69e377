package MisaRix;

import java.util.Vector;

// An entry over an XML element: id, title, summary, author, category and the form of its content.
class oic
{
	protected nw b = null; // the entry's root node

	oic()
	{
	}

	// The parent, level and name are not kept: nothing reads them.
	oic(nw node, nw parent, int level, String name)
	{
		this.b = node;
	}

	// Reads the entry from XML text.
	public void b(String xml)
	{
		b = nw.parse(xml);
	}

	// Sets the text of the child element at the "/"-separated path, adding the elements it lacks
	// in the namespace and with the prefix of their parent.
	public void a(String path, String value)
	{
		nw node = b;
		for (String part : path.split("/"))
		{
			nw child = node.g(part);
			if (child == null)
			{
				String prefix = node.a().substring(0, node.a().length() - node.d().length());
				child = new nw(prefix + part, node.b());
				node.a(child);
			}
			node = child;
		}
		node.m(value);
	}

	private String text(String path)
	{
		nw node = b;
		for (String part : path.split("/"))
		{
			if (node == null)
			{
				return "";
			}
			node = node.g(part);
		}
		return node == null ? "" : node.m();
	}

	public String g()
	{
		return text("author/name");
	}

	public void f(String value)
	{
		a("author/name", value);
	}

	public String f()
	{
		return text("author/email");
	}

	public void e(String value)
	{
		a("author/email", value);
	}

	public String s()
	{
		return text("id");
	}

	public String K()
	{
		return text("title");
	}

	public String I()
	{
		return text("summary");
	}

	// The term of the category.
	public String k()
	{
		nw category = b == null ? null : b.g("category");
		un term = category == null ? null : a(category.b, "term");
		return term == null ? "" : term.d();
	}

	// The form of the content: 0 none, 1 text, 2 html or xhtml, 3 xml, 4 other media.
	public int m()
	{
		nw content = b == null ? null : b.g("content");
		if (content == null)
		{
			return 0;
		}
		un attr = a(content.b, "type");
		String type = attr == null ? "" : attr.d().toLowerCase();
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
	public un a(Vector attrs, String name)
	{
		for (int i = 0; i < attrs.size(); i++)
		{
			un attr = (un) attrs.elementAt(i);
			if (attr.a().substring(attr.a().indexOf(':') + 1).equals(name))
			{
				return attr;
			}
		}
		return null;
	}
}
