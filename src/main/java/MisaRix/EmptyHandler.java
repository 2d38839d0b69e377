/*
 * An Invocable handler whose execute only dispatches the context; its name is null.
 */
package MisaRix;

public class EmptyHandler extends BaseHandler implements Invocable {
    public void execute(RequestContext context) throws DataServiceException {
        this.dispatch(context);
    }

    public String getName() {
        return null;
    }
}
