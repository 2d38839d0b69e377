package MisaRix;

// A namespace URI and the prefix it is written with.
class ika
{
	private String uri;
	private String prefix;

	ika(String uri, String prefix)
	{
		this.uri = uri;
		this.prefix = prefix;
	}

	public String a()
	{
		return uri;
	}

	public String b()
	{
		return prefix;
	}
}
