package MisaRix;

/**
 * Resolves a global source "name_global": the Java system property name, else the environment
 * variable name.
 */
public class GlobalResolver {
  /** @param source A name ending in "_global" (the caller only passes such names). */
  public String resolve(String source) {
    String name = source.substring(0, source.length() - "_global".length());
    String v = System.getProperty(name);
    return v != null ? v : System.getenv(name);
  }
}
