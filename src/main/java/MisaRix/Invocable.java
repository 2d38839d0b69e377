/*
 * Contract for a named operation that runs against a RequestContext.
 */
package MisaRix;

public interface Invocable

{
	String getName();
	void execute(RequestContext context) throws DataServiceException;
}
