package MisaRix;

/**
 * A script keyword, built over its TagState (kept there as the tag's handler).
 */
public interface TagHandler {
}
