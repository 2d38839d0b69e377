package MisaRix;

/**
 * Adds no members. All behaviour comes from AbstractElement.
 */
class DefaultImpl extends AbstractElement {
}
