package MisaRix;

/**
 * A function that describes itself with an rsb:info block.
 */
public interface CustomFunction {
  String getInfo();
}
