package MisaRix;

/**
 * The engine's value formatter, kept on each context as RestContext.formatter. Formatters
 * themselves (capitalizeall...) are found by name through the FunctionRegistry.
 */
public class OutputFormatter {
}
