package MisaRix;

import java.util.Hashtable;

/**
 * The scripts of a folder as fileListDir gives them: entity name to script file name.
 */
public class FileListResult {
  public String directory = "";
  public Hashtable files = new Hashtable();
}
