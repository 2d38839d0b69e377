package MisaRix;

/**
 * The context's output writer: a response handler that is also a data source, so it can sit at
 * the bottom of the context's data sources. Adds no members. A request's context takes it as its
 * root: new RestContext(engine, null, response, response), then
 * setRootDataSource(getOutputWriter()); after the run, getOutputWriter().writeEnd(context) sends
 * the response (writeError before it turns the response into the error).
 */
public interface OutputWriter extends ResponseHandler, DataSource {
}
