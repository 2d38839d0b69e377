package MisaRix;

/**
 * Receives what InfoParser reads. readSection is called for each opening tag, with the tag's
 * attributes in the parser's state.
 */
public interface ParseHandler {
  /**
   * @param namespace The tag's prefix ("" when none).
   * @param tag The tag's local name.
   * @param qualifiedName The tag's name as written.
   * @param empty True for a tag closed by "/&gt;".
   */
  void readSection(String namespace, String tag, String qualifiedName, boolean empty);

  void onTagClose(String section);

  void onText(String value);

  void onWarning(int oCode, String oMessage);
}
