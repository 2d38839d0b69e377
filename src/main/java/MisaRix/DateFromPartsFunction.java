/*
 * Implements the DATEFROMPARTS SQL function. evaluate parses exactly three integer strings (year,
 * month, day) and hands them to DateUtil, which formats the resulting datetime string.
 */
package MisaRix;

public class DateFromPartsFunction extends SqlFunction implements CustomFunction {

  public String getInfo() {
    return "<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)' desc='Returns the datetime value for the specified year, month, and day.'>" +
        "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
        "<input name='year' desc='The integer expression specifying the year.' req='true'/>" +
        "<input name='month' desc='The integer expression specifying the month.' req='true'/>" +
        "<input name='day' desc='The integer expression specifying the day.' req='true'/>" +
        "<output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/>" +
        "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws ODataException {
    if (args.length == 3)
    {
    // parse the input parameters.
      int year = 0;
      int month = 0;
      int day = 0;
      // Each part is parsed in its own try block, so the error names the argument that failed.
      try
      {
        // Integer.parseInt rejects decimals and padding such as "2024.0" or " 5". Catching
        // Exception also covers a null argument.
        year = Integer.parseInt(args[0]);
      }
      catch (Exception ex)
      {
        throw ErrorFactory.create(StringUtil.getFunctionName(this), "Year is not a valid value.");
      }
      try
      {
        month = Integer.parseInt(args[1]);
      }
      catch (Exception ex)
      {
        throw ErrorFactory.create(StringUtil.getFunctionName(this), "Month is not a valid value.");
      }
      try
      {
        day = Integer.parseInt(args[2]);
      }
      catch (Exception ex)
      {
        throw ErrorFactory.create(StringUtil.getFunctionName(this), "Day is not a valid value.");
      }
      // Month and day are not range-checked here, so a value such as 13 reaches DateUtil
      // unchanged.
      DateUtil dateutil = new DateUtil(year, month, day);
      return dateutil.toDateTimeString();
    }
    else
    {
      // Any argument count other than three ends up here, including zero arguments.
      throw ErrorFactory.create(StringUtil.getFunctionName(this), "You must set three parameters.");
    }
  }
}
