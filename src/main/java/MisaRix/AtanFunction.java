/*
 * Implements the ATAN SQL function. getInfo describes its signature in rsb:info markup, and
 * evaluate turns its single string argument into an arc tangent returned as text.
 */
package MisaRix;

public class AtanFunction extends SqlFunction implements CustomFunction {

  public String getInfo() {
    return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'>" +
        "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
        "<input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' />" +
        "<output desc='The angle in radians.' xs:type='double'/>" +
        "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws ODataException {
    if (args.length==1)
    {
      double[] number = new double[1];
      // tryParse fills the one-element array as an out parameter, and the parsed value is read
      // back from number[0].
      if (!NumberParser.tryParse(args[0], number))
      {
        NumberParser.reportInvalid("ATAN", args[0]);
      }
      // Math.atan gives radians; an argument of "1" returns "0.7853981633974483".
      return "" + Math.atan(number[0]);
    }
    else
    {
      throw ErrorFactory.create("ATAN", "You must set one parameter.");
    }
  }
}
