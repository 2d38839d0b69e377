package MisaRix;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
* the implementation of the function used convert the time 
*
*/
public class FromUnixTimeFunction extends SqlFunction implements CustomFunction
{
	/**
	 * the method used to return the descriptor 
	 * @return the descriptor 
	 */
	public String getInfo()
	{
		return "<rsb:info title='FROM_UNIXTIME(time, format, issecond)' desc='Returns a representation of the unix_timestamp argument as a value in "+
		"'YYYY-MM-DD HH:MM:SS' or YYYYMMDDHHMMSS format.  The default format value is expressed in the current time zone'>" +
		"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
		"<input name='time' desc='The time stamp value from epoch time, milliseconds is accepted.' required='true'/>" +
		"<input name='format' desc='The format of output.'/>" +
		"<input name='issecond' desc='Indicate the time stamp value is milliseconds to epoch time.'/>" +
		"<output desc='Returns a representation of the unix_timestamp argument as a value in "
		+"'YYYY-MM-DD HH:MM:SS' or YYYYMMDDHHMMSS format.' xsi:type='string'/>" +
		"</rsb:info>";
	}


	/**
	 * the method used to executed the function 
	 * @param params the parameters 
	 * @return the value of function 
	 * @throws ODataException
	 */
	@Override
	public String evaluate(String[] params) throws ODataException
	{
		if (params.length < 1)
		{
			throw ErrorFactory.create("FROM_UNIXTIME", "You must set at least one parameter.");
		}

		long time = Str.toLong(params[0], -1L);
		
		String format = "";
		if (params.length > 1)
		{
			format = params[1];
		}

		boolean issecond = true;
		if (params.length > 2)
		{
			issecond = Str.toBoolean(params[2], true);
		}
		
		if (issecond)
		{
			time = time * 1000L;
		}

		DateUtil date = toDate(time);

		if (InfoUtil.isEmpty(format))
		{
			return date.format("yyyy-MM-dd HH:mm:ss");
		}
		else
		{
			return date.format(format);
		}
	}

	/**
	 * convert to the date 
	 * @param time the long value 
	 * @return the date object 
	 * @throws ODataException
	 */
	public DateUtil toDate(long time) throws ODataException
	{
		try
		{
			GregorianCalendar calend = new GregorianCalendar();
			calend.setTimeZone(TimeZone.getTimeZone("GMT"));
			calend.setTimeInMillis(time);
			return new DateUtil(calend.getTime());
		}
		catch (Exception e)
		{
			throw new ODataException("FROM_UNIXTIME", ExceptionFormatter.format(e));
		}
	}
	
}
