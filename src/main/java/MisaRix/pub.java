package MisaRix;

// A link of an entry: its title, href and rel.
class pub
{
	private String title;
	private String href;
	private String rel;

	pub(String title, String href, String rel)
	{
		this.title = title;
		this.href = href;
		this.rel = rel;
	}

	public String a()
	{
		return href;
	}

	public String b()
	{
		return title;
	}

	public String c()
	{
		return rel;
	}
}
