/*
 * Abstract base type that adds nothing to Asn1Element; subclasses supply all behaviour.
 */
package MisaRix;

public abstract class AbstractElement extends Asn1Element

{
}
