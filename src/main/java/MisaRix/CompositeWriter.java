package MisaRix;

/**
 * Joins OutputSink and ValueSink into one type without adding members.
 */
public interface CompositeWriter extends OutputSink, ValueSink
{

}
