package MisaRix;

/**
 * Adds no members. All behaviour comes from BaseImpl.
 */
class DefaultImpl extends BaseImpl {
}
