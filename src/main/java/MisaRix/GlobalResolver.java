package MisaRix;

/**
 * Resolves a global source "name_global": the Java system property name, else the environment
 * variable name.
 */
public class GlobalResolver {
  public String resolve(String source) {
    String name = source.endsWith("_global") ? source.substring(0, source.length() - 7) : source;
    String v = System.getProperty(name);
    return v != null ? v : System.getenv(name);
  }
}
