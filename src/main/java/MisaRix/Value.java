package MisaRix;

/**
 * The type TextValue is seen as. No line calls anything through it.
 */
interface Value {
}
