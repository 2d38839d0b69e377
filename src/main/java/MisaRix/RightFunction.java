/*
 * Returns the last N characters of a string as a custom SQL function, along with its descriptor.
 */
package MisaRix;

/**
* the implementation of the function used to select the right part of a string 
*
*/
public class RightFunction extends SqlFunction implements CustomFunction
{
	public String getInfo()
	{
		return "<rsb:info title='RIGHT ( character_expression , integer_expression )' desc='Returns the right part of the string with the specified number of characters.'>" + 
			"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" + 
			"<input name='character_expression' desc='The character expression.' required='true' />" +
			"<input name='integer_expression' desc='The positive integer that specifies how many characters of the character expression will be returned.' required='true' />" + 
			"<output desc='The substring.'/>" + 
			"</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ODataException
	{
		if (args.length != 2)
		{
			throw ErrorFactory.create("right", "You must set two parameters.");
		}
		// A null string gives null rather than an error.
		if (args[0] == null)
		{
			return null;
		}
		
		String s = args[0];
		int len = -1;
		try
		{
			// An unparseable count leaves len at -1, which is rejected below.
			len = Integer.parseInt(args[1]);
		}
		catch (Exception e)
		{
		}
		
		if (len < 0)
		{
			throw ErrorFactory.create("right", "You must provide a positive number for the characters to count.");
		}
		
	
		// A count larger than the string is clamped: "hello" with 3 gives "llo", with 10 gives
		// "hello", and with 0 gives "".
		return s.substring(Math.max(0, s.length() - len), s.length());
	}	
}
