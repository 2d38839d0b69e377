package MisaRix;

/**
 * A codec used in a state that does not allow it.
 */
class CodecException extends Exception {
    CodecException(String message) {
        super(message);
    }
}
