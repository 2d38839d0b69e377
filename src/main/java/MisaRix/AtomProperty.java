package MisaRix;

// A property of an entry: its "/"-separated name, type, null mark, value, attributes text and XML path.
class AtomProperty
{
	private String name = "";
	private String type = "";
	private boolean isNull = false;
	private String value = "";
	private String attributes = "";
	private String path = "";

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isNull()
	{
		return isNull;
	}

	public void setNull(boolean isNull)
	{
		this.isNull = isNull;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setAttributes(String attributes)
	{
		this.attributes = attributes;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
}
