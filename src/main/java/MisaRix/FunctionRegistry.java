package MisaRix;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * The functions, formatters and invocables of a context by name (names compare without case). The
 * SQL functions are named by their info's title (StringUtil.getFunctionName), a formatter by the
 * call in its title ("[rss:attr | capitalizeall()]" gives capitalizeall).
 */
public class FunctionRegistry {
  private final Hashtable functions = new Hashtable();
  private final Hashtable invocables = new Hashtable();

  public FunctionRegistry() {
    add(new AtanFunction());
    add(new DateFromPartsFunction());
    add(new RightFunction());
    add(new FromUnixTimeFunction());
    add(new CapitalizeAllFunction());
  }

  private void add(CustomFunction f) {
    String name;
    String info = f.getInfo();
    int bar = info.indexOf('|');
    if (f instanceof StringFunction && bar >= 0) {
      int paren = info.indexOf('(', bar);
      name = info.substring(bar + 1, paren < 0 ? info.length() : paren).trim();
    } else {
      name = StringUtil.getFunctionName(f);
    }
    functions.put(name.toLowerCase(), f);
  }

  /**
   * Adds an invocable under its name (InfoUtil.getName), for getInvocable and for running by name
   * through RestContext.execute.
   */
  public void addInvocable(Invocable target) {
    invocables.put(InfoUtil.getName(target).toLowerCase(), target);
  }

  public CustomFunction getCustomFunction(String name, RestContext context) throws ODataException {
    CustomFunction f = name == null ? null : (CustomFunction)functions.get(name.toLowerCase());
    if (f == null) {
      throw ErrorFactory.create("rsb:function", "The function '{0}' was not found.", name);
    }
    return f;
  }

  public ScriptFunction getFunction(String name, RestContext context) throws ODataException {
    return new ScriptFunction(getCustomFunction(name, context));
  }

  public Aggregate getAggregate(String name, RestContext context) throws ODataException {
    CustomFunction f = name == null ? null : (CustomFunction)functions.get(name.toLowerCase());
    if (!(f instanceof Aggregate)) {
      throw ErrorFactory.create("rsb:aggregate", "The aggregate '{0}' was not found.", name);
    }
    return (Aggregate)f;
  }

  public Invocable getInvocable(String name, RestContext context) throws ODataException {
    Invocable ret = name == null ? null : (Invocable)invocables.get(name.toLowerCase());
    if (ret == null) {
      throw ErrorFactory.create("rsb:invocable", "The operation '{0}' was not found.", name);
    }
    return ret;
  }

  /**
   * Finds the public static method name of the class ns (a class name; a bare name is taken in
   * this package) that takes the args as strings, or a ServiceEngine and then the args.
   */
  public Method findMethod(String ns, String name, String[] args, RestContext context) throws ODataException {
    Class c;
    try {
      c = Class.forName(ns.indexOf('.') < 0 ? "MisaRix." + ns : ns);
    } catch (ClassNotFoundException ex) {
      throw ErrorFactory.create("rsb:invoke_function", "The class '{0}' was not found.", ns);
    }
    Method[] methods = c.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
        continue;
      }
      Class[] types = m.getParameterTypes();
      int first = types.length - args.length;
      if (first < 0 || first > 1 || (first == 1 && !types[0].isAssignableFrom(ServiceEngine.class))) {
        continue;
      }
      boolean strings = true;
      for (int j = first; j < types.length; j++) {
        strings &= types[j].isAssignableFrom(String.class);
      }
      if (strings) {
        return m;
      }
    }
    throw ErrorFactory.create("rsb:invoke_function", "The class '{0}' has no static method {1} for {2} arguments.", ns, name, args.length);
  }
}
