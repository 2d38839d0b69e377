package MisaRix;

// A namespace URI and the prefix it is written with.
class XmlNamespace
{
	private String uri;
	private String prefix;

	XmlNamespace(String uri, String prefix)
	{
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getUri()
	{
		return uri;
	}

	public String getPrefix()
	{
		return prefix;
	}
}
