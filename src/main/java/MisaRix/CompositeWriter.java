package MisaRix;

/**
 * Joins ServiceBase and ServiceSupport into one type without adding members.
 */
public interface CompositeWriter extends ServiceBase, ServiceSupport
{

}
