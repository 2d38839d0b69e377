package MisaRix;

/**
 * A named formula of a data source, holding its expression.
 */
public class zob {
  public mla a;

  public zob(mla expression) {
    this.a = expression;
  }

  public mla a() {
    return a;
  }
}
