package MisaRix;

/**
 * The data service a request runs under: the path of its service script and its configuration.
 */
public class DatabaseSetting {
  /**
   * The configuration of the data service.
   */
  public static class Config {
    public String databaseName = null;
  }

  private final String fileName;
  private final Config config = new Config();

  public DatabaseSetting(String fileName, String databaseName) {
    this.fileName = fileName;
    this.config.databaseName = databaseName;
  }

  public Config getConfig() {
    return config;
  }

  public String getFileName() {
    return fileName;
  }
}
