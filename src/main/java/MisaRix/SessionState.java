package MisaRix;

import java.util.Stack;

/**
 * The state of a request's session: the output template chosen by the running operation and the
 * stack of data services it runs under.
 */
public class SessionState {
  public String template = null;
  public Stack databases = new Stack();
}
