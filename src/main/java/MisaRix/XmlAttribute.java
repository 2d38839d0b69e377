package MisaRix;

// An XML attribute: its name as written (with any prefix) and its value.
class XmlAttribute
{
	private String name;
	private String value;

	XmlAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
