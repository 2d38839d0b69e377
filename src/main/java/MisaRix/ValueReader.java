package MisaRix;

/**
 * The reader a TextValue is made from. No line reads anything from it.
 */
class ValueReader {
}
