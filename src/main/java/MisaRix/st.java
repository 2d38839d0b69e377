package MisaRix;

// A property of an entry: its "/"-separated name, type, null mark, value, attributes text and XML path.
class st
{
	private String name = "";
	private String type = "";
	private boolean isNull = false;
	private String value = "";
	private String attributes = "";
	private String path = "";

	public String b()
	{
		return name;
	}

	public void b(String name)
	{
		this.name = name;
	}

	public String f()
	{
		return type;
	}

	public void e(String type)
	{
		this.type = type;
	}

	public boolean e()
	{
		return isNull;
	}

	public void a(boolean isNull)
	{
		this.isNull = isNull;
	}

	public String c()
	{
		return value;
	}

	public void c(String value)
	{
		this.value = value;
	}

	public void a(String attributes)
	{
		this.attributes = attributes;
	}

	public void d(String path)
	{
		this.path = path;
	}
}
