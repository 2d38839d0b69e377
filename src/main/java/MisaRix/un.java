package MisaRix;

// An XML attribute: its name as written (with any prefix) and its value.
class un
{
	private String name;
	private String value;

	un(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String a()
	{
		return name;
	}

	public String d()
	{
		return value;
	}
}
