package MisaRix;

class TextValue extends pdc implements hh

{
	public String value = null;

	public TextValue(nb rdr) throws Exception
	{
		super(rdr);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String theValue)
	{
		this.value = theValue;
	}

	public boolean isValid()
	{
		return true;
	}
}
