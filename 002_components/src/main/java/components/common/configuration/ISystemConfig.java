/*
 * Declares get and set accessors for system-wide settings: log levels, log file size and count
 * limits, and paths for config, backup, certificates, DDL, embedded database, temp and log files.
 * DatabaseConfig reads the embedded database, DDL and log paths from it.
 */
package components.common.configuration;

public interface ISystemConfig {

	String getLogLevel();

	void setLogLevel(String value);

	String getLogLevelSync();

	void setLogLevelSync(String value);

	String getLogLevelScheduler();

	void setLogLevelScheduler(String value);

	int getMaxLogfileSize();

	void setMaxLogfileSize(int value);

	int getMaxLogfiles();

	void setMaxLogfiles(int value);

	String getLogFilesPath();

	void setLogFilesPath(String value);

	String getConfigPath();

	void setConfigPath(String value);

	String getBackupPath();

	void setBackupPath(String value);

	/**
	 * The branding path has only a getter here.
	 */
	String getBrandingPath();

	String getCertPath();

	void setCertPath(String value);

	String getDdlPath();

	void setDdlPath(String value);

	String getEmbeddedDbPath();

	void setEmbeddedDbPath(String value);

	String getTempPath();

	void setTempPath(String value);

	boolean initDirectories();
}
