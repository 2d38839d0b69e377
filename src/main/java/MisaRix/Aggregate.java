package MisaRix;

/**
 * A function that summarizes the values of many items into one result; RestContext.getAggregate
 * finds one by name among the registry's functions.
 */
public interface Aggregate extends CustomFunction {
}
