package MisaRix;

// A link of an entry: its title, href and rel.
class AtomLink
{
	private String title;
	private String href;
	private String rel;

	AtomLink(String title, String href, String rel)
	{
		this.title = title;
		this.href = href;
		this.rel = rel;
	}

	public String getHref()
	{
		return href;
	}

	public String getTitle()
	{
		return title;
	}

	public String getRel()
	{
		return rel;
	}
}
