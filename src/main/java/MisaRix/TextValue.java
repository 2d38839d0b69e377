/*
 * Holds a string read through a ValueReader; it can be read and set freely and always reports
 * itself as valid.
 */
package MisaRix;

class TextValue extends ReaderValue implements Value

{
	public String value = null;

	public TextValue(ValueReader rdr) throws Exception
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
