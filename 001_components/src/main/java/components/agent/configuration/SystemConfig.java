/*
 * Holds an agent's system settings: log levels and log file limits, device-loading and history
 * options, a set of data directory paths, and three daily task schedules. Each path getter joins
 * the base data path, a "/"+agentId segment when agentId is set, and a stored suffix, then makes
 * the result absolute. initDirectories walks those getters to create the directory tree. Fields
 * marked @ObjectPropertyChange are the settings that buildChangesList and syncPropertyChanges pass
 * through ObjectChangesList to diff and merge two instances. Most accessors are synchronized on
 * the instance, so settings can be read and written from several threads.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.configuration.ISystemConfig;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Unknown JSON properties are ignored, so a stored config that has extra keys still loads.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class SystemConfig extends ConfigBase implements ISystemConfig {
	/**
	 * When non-empty, agentId becomes an extra directory level after baseDataPath in every path
	 * built from getBaseDataPath, through getAgentPath.
	 */
	protected String agentId;
	
	/**
	 * This class reports configuration version 0 to the ConfigBase hook.
	 */
	@Override
	protected int currentVersion() {
		return 0;
	}
	
	/**
	 * agentId is still null here, so paths carry no agent segment until setAgentId is called.
	 */
	public SystemConfig(String baseDataPath) {
		super();
		this.baseDataPath = baseDataPath;
		initIntervalConfigs();
	}
	
	/**
	 * A no-argument constructor for XML/JSON binding. baseDataPath stays null until it is set, and
	 * string concatenation then makes getBaseDataPath start with the text "null".
	 */
	private SystemConfig() {
		initIntervalConfigs();
	}
	
	/**
	 * Builds three daily schedules: garbage collection at 01:25, update check at 02:00 plus a
	 * random 1–118 minutes, and recheck at 12:00 plus a random 15–58 minutes. Every new instance
	 * draws its own minutes.
	 */
	private void initIntervalConfigs() {
		garbageCollectorIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
		garbageCollectorIntervalConfig.setDays(true);
		garbageCollectorIntervalConfig.setHours(false);
		garbageCollectorIntervalConfig.setHour(1,true);
		garbageCollectorIntervalConfig.runMinute=25;
		
		updateCheckIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
		updateCheckIntervalConfig.setDays(true);
		updateCheckIntervalConfig.setHours(false);
		updateCheckIntervalConfig.setHour(2,true);
		updateCheckIntervalConfig.runMinute=0;
		
		// nextInt(1, 119) yields 1 to 118 inclusive. Values of 60 or more roll over into the next
		// hour below.
		int randomMinute = ThreadLocalRandom.current().nextInt(1, 119);
		// Example: 75 moves the run hour from 2 to 3 and leaves 15, giving 03:15. A draw of 30
		// stays at 02:30.
		if (randomMinute >= 60) {
			int runHour = updateCheckIntervalConfig.getRunHour();
			// A run hour of -1 is passed back unchanged instead of being incremented.
			if (runHour > -1) {
				runHour++;
			}
			updateCheckIntervalConfig.setHours(false);
			updateCheckIntervalConfig.setHour(runHour,true);
			randomMinute -= 60;
		}
		if (randomMinute > 59) {
			randomMinute = 59;
		}
		// runMinute starts at 0, so the final minute is the leftover draw, 0 to 59.
		updateCheckIntervalConfig.runMinute += randomMinute;
		
		
		updateReCheckIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
		updateReCheckIntervalConfig.setDays(true);
		updateReCheckIntervalConfig.setHours(false);
		updateReCheckIntervalConfig.setHour(12,true);
		updateReCheckIntervalConfig.runMinute=0;
		
		// nextInt(15, 59) yields 15 to 58, so the recheck stays within hour 12. A draw of 40, for
		// example, gives 12:40.
		int recheckMinute = ThreadLocalRandom.current().nextInt(15, 59);
		
		if (recheckMinute >= 60) {
			int runHour = updateReCheckIntervalConfig.getRunHour();
			if (runHour > -1) {
				runHour++;
			}
			updateReCheckIntervalConfig.setHours(false);
			updateReCheckIntervalConfig.setHour(runHour,true);
			recheckMinute -= 60;
		}
		if (recheckMinute > 59) {
			randomMinute = 59;
		}
		updateReCheckIntervalConfig.runMinute += recheckMinute;
		
	}
	
	// configuration fields
	
	@ObjectPropertyChange
	private String logLevel = Level.INFO.getName();
	@ObjectPropertyChange
	private String logLevelScheduler  = Level.INFO.getName();
	@ObjectPropertyChange
	private String logLevelSNMP  = Level.INFO.getName();
	@ObjectPropertyChange
	private String logLevelSync  = Level.INFO.getName();	
	@ObjectPropertyChange
	private int maxLogfileSize = 10242880;
	@ObjectPropertyChange
	private int maxLogfiles = 5;
	@ObjectPropertyChange
	private boolean smtpDebug = false;
	@ObjectPropertyChange
	private boolean writeDeviceStatus=false;
	/**
	 * A null deviceStatusPath means getDeviceStatusPath falls back to "<base>/status". A non-null
	 * value is returned as stored, without being joined to the base path.
	 */
	@ObjectPropertyChange
	private String deviceStatusPath;
	
	@ObjectPropertyChange
	private boolean threadedDeviceLoad = true;
	
	@ObjectPropertyChange
	private int historyDays = 730;
	@ObjectPropertyChange
	private int maxLoadingThreads = 25;
	@ObjectPropertyChange
	private int maxLevelHistoryDeep = 0;
	@ObjectPropertyChange
	private boolean skipEcho = false;
	
	// path params
	private String baseDataPath;
	/**
	 * Each path suffix is appended directly to getBaseDataPath(), so a value set through a setter
	 * must begin with "/". With base "/data", a suffix of "log" gives "/datalog", not "/data/log".
	 * publicMibFilePath is the exception and is resolved against "./".
	 */
	private String publicMibFilePath = "/mibs";
	private String deviceDefinitionPath = "/devicedefs";
	private String deviceListsPath = "/scans";
	private String embeddedDbPath = "/db";
	private String ddlPath = "/ddl";
	private String alertSetsPath = "/alertsets";
	private String alertFilterPath = "/alertfilters";
	private String logFilesPath = "/log";
	private String configPath = "/config";
	private String certPath = "/certs";
	private String brandingPath = "/branding";
	private String templatePath = "/templates";
	private String customTplPath = "/customtpls";
	private String mibWalkPath = "/mibwalks";
	private String tempPath = "/temp";
	private String notificationPath = "/notifications";
	private String ticketPath = "/notifications/tickets";
	private String ctxCachePath = "/ctxCache";
	private String backupPath = "/backups";
	private String trackdataPath = "/taskTrack";
	
	
	
	private TaskIntervalConfig garbageCollectorIntervalConfig;
	private TaskIntervalConfig updateCheckIntervalConfig;
	private TaskIntervalConfig updateReCheckIntervalConfig;	

	// access methods for configuration fields
	@XmlElement
	public synchronized String getAgentId() {
		return agentId;
	}

	public synchronized void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	
	@XmlTransient
	public synchronized String getEmbeddedDbPath() {
		// Example: base "/data", agentId "a1" and suffix "/db" give "/data/a1/db". A relative base
		// is resolved against the process working directory.
		File file = new File(getBaseDataPath() + embeddedDbPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setEmbeddedDbPath(String embeddedDbPath) {
		this.embeddedDbPath = embeddedDbPath;
	}

	@XmlTransient
	public synchronized String getTempPath() {
		File file = new File(getBaseDataPath() + tempPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	@XmlTransient
	public synchronized String getBackupPath() {
		File file = new File(getBaseDataPath() + backupPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	/**
	 * Levels are stored as java.util.logging level names, defaulting to "INFO".
	 */
	public synchronized String getLogLevel() {
		return logLevel;
	}

	public synchronized void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}


	public synchronized void setLogLevelSync(String logLevelSync) {
		this.logLevelSync = logLevelSync;
	}

	public synchronized String getLogLevelSync() {
		return this.logLevelSync;
	}

	public synchronized String getLogLevelSNMP() {
		return logLevelSNMP;
	}

	public synchronized void setLogLevelSNMP(String logLevelSNMP) {
		this.logLevelSNMP = logLevelSNMP;
	}

	public synchronized int getMaxLogfileSize() {
		return maxLogfileSize;
	}

	public synchronized void setMaxLogfileSize(int maxLogfileSize) {
		this.maxLogfileSize = maxLogfileSize;
	}

	public synchronized int getMaxLogfiles() {
		return maxLogfiles;
	}

	public synchronized void setMaxLogfiles(int maxLogfiles) {
		this.maxLogfiles = maxLogfiles;
	}

	@XmlTransient
	public synchronized String getLogFilesPath() {
		File file = new File(getBaseDataPath() + logFilesPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setLogFilesPath(String logFilesPath) {
		this.logFilesPath = logFilesPath;
	}

	@XmlTransient
	public synchronized String getConfigPath() {
		File file = new File(getBaseDataPath() + configPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	@XmlTransient
	public synchronized String getCertPath() {
		File file = new File(getBaseDataPath() + certPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setCertPath(String certPath) {
		this.certPath = certPath;
	}

	public synchronized String getLogLevelScheduler() {
		return logLevelScheduler;
	}

	public synchronized void setLogLevelScheduler(String logLevelScheduler) {
		this.logLevelScheduler = logLevelScheduler;
	}

	@XmlTransient
	public synchronized String getDdlPath() {
		File file = new File(getBaseDataPath() + ddlPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setDdlPath(String ddlPath) {
		this.ddlPath = ddlPath;
	}

	@XmlTransient
	public synchronized String getTemplatePath() {
		File file = new File(getBaseDataPath() + templatePath);
		return file.getAbsolutePath().toString();
	}

	@XmlTransient
	public synchronized String getCustomTplPath() {
		File file = new File(getBaseDataPath() + customTplPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setMibWalkPath(String mibWalkPath) {
		this.mibWalkPath = mibWalkPath;
	}

	@XmlTransient
	public synchronized String getMibWalkPath() {
		File file = new File(getBaseDataPath() + mibWalkPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	@XmlTransient
	private synchronized String getAgentPath() {
		if (!StringUtils.isNullOrEmpty(agentId)) {
			return "/"+agentId;
		} else {
			return "";
		}
	}
	
	@XmlTransient
	public synchronized String getPublicMibFilePath() {
		// Ignores baseDataPath and agentId. File collapses ".//mibs" to "./mibs", and getPath
		// keeps it relative to the working directory rather than making it absolute.
		File file = new File("./" + publicMibFilePath);
		return file.getPath().toString();
	}

	public synchronized void setPublicMibFilePath(String publicMibFilePath) {
		this.publicMibFilePath = publicMibFilePath;
	}

	@XmlTransient
	public synchronized String getDeviceDefinitionPath() {
		File file = new File(getBaseDataPath() + deviceDefinitionPath);
		return file.getAbsolutePath().toString();
	}

	/**
	 * This setter is not synchronized, unlike most setters here.
	 */
	public void setDeviceDefinitionPath(String deviceDefinitionPath) {
		this.deviceDefinitionPath = deviceDefinitionPath;
	}

	@XmlTransient
	public synchronized String getCtxCachePath() {
		File file = new File(getBaseDataPath() + ctxCachePath);
		return file.getAbsolutePath().toString();
	}

	/**
	 * This setter is not synchronized either.
	 */
	public void setCtxCachePath(String ctxCachePath) {
		this.ctxCachePath = ctxCachePath;
	}
	
	@XmlTransient
	public synchronized String getDeviceListsPath() {
		File file = new File(getBaseDataPath() + deviceListsPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setDeviceListsPath(String deviceListsPath) {
		this.deviceListsPath = deviceListsPath;
	}

	/**
	 * Built from the already absolute notification path, so it follows the same base and agent
	 * segment.
	 */
	public synchronized String getAttachmentPath() {
		return this.getNotificationPath() + "/" + "attachments";
	}

	@XmlTransient
	public synchronized String getNotificationPath() {
		File file = new File(getBaseDataPath() + notificationPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setNotificationPath(String notificationPath) {
		this.notificationPath = notificationPath;
	}

	@XmlTransient
	public synchronized String getTicketPath() {
		File file = new File(getBaseDataPath() + ticketPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setTicketPath(String ticketPath) {
		this.ticketPath = ticketPath;
	}

	@XmlTransient
	public synchronized String getAlertSetsPath() {
		File file = new File(getBaseDataPath() + alertSetsPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setAlertSetsPath(String alertSetsPath) {
		this.alertSetsPath = alertSetsPath;
	}

	@XmlTransient
	public synchronized String getTrackdataPath() {
		File file = new File(getBaseDataPath() + trackdataPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setTrackdataPath(String trackdataPath) {
		this.trackdataPath = trackdataPath;
	}
	
	
	@XmlTransient
	public synchronized String getAlertFilterPath() {
		File file = new File(getBaseDataPath() + alertFilterPath);
		return file.getAbsolutePath().toString();
	}

	public synchronized void setAlertFilterPath(String alertFilterPath) {
		this.alertFilterPath = alertFilterPath;
	}

	public synchronized boolean isSmtpDebug() {
		return smtpDebug;
	}

	public synchronized void setSmtpDebug(boolean smtpDebug) {
		this.smtpDebug = smtpDebug;
	}

	public synchronized boolean isWriteDeviceStatus() {
		return writeDeviceStatus;
	}
	
	public synchronized void setWriteDeviceStatus(boolean writeDeviceStatus) {
		this.writeDeviceStatus = writeDeviceStatus;
	}
	
	public synchronized String getDeviceStatusPath() {
		// Only the default branch is made absolute, and it uses a fixed "/status" suffix.
		if (this.deviceStatusPath == null) {
			File file = new File(getBaseDataPath() + "/status");
			return file.getAbsolutePath().toString();
		} else {
			return this.deviceStatusPath;
		}
	}
	
	public synchronized void setDeviceStatusPath(String deviceStatusPath) {
		this.deviceStatusPath = deviceStatusPath;
	}

	@XmlTransient
	public synchronized String getBaseDataPath() {
		// Every path getter depends on this value, so changing agentId or baseDataPath moves all
		// derived directories at once.
		return baseDataPath+getAgentPath();
	}

	public synchronized void setBaseDataPath(String baseDataPath) {
		this.baseDataPath = baseDataPath;
	}

	public synchronized int getHistoryDays() {
		return historyDays;
	}

	public synchronized void setHistoryDays(int historyDays) {
		this.historyDays = historyDays;
	}

	@XmlTransient
	public synchronized TaskIntervalConfig getGarbageCollectorIntervalConfig() {
		return garbageCollectorIntervalConfig;
	}

	public synchronized void setGarbageCollectorIntervalConfig(TaskIntervalConfig garbageCollectorIntervalConfig) {
		this.garbageCollectorIntervalConfig = garbageCollectorIntervalConfig;
	}

	@XmlTransient
	public synchronized TaskIntervalConfig getUpdateCheckIntervalConfig() {
		return updateCheckIntervalConfig;
	}
	
	@XmlTransient
	public synchronized TaskIntervalConfig getUpdateReCheckIntervalConfig() {
		return updateReCheckIntervalConfig;
	}

	public synchronized void setUpdateCheckIntervalConfig(TaskIntervalConfig updateCheckIntervalConfig) {
		this.updateCheckIntervalConfig = updateCheckIntervalConfig;
	}

	public synchronized int getMaxLoadingThreads() {
		return maxLoadingThreads;
	}

	public synchronized void setMaxLoadingThreads(int maxLoadingThreads) {
		this.maxLoadingThreads = maxLoadingThreads;
	}
	
	/**
	 * Passes null as the first argument, origConfig as the old state, this instance as the new
	 * state, and userId. Reflection exceptions from ObjectChangesList propagate to the caller.
	 */
	public ObjectChangesList buildChangesList(SystemConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
	}
	
	public SystemConfig syncPropertyChanges(SystemConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList )
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException{
		
		
		// Takes from each list the entries getMaxChanges returns for the key "SystemConfig" and
		// hands both to the static sync with origConfig and this. The method is not synchronized
		// and returns this instance.
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "SystemConfig"), this,changedChangeList.getMaxChanges(null, "SystemConfig"));
		return this;
	}

	public synchronized boolean isThreadedDeviceLoad() {
		return threadedDeviceLoad;
	}
	public synchronized void setThreadedDeviceLoad(boolean threadedDeviceLoad) {
		this.threadedDeviceLoad = threadedDeviceLoad;
	}
	public synchronized boolean isSkipEcho() {
		return skipEcho;
	}

	public synchronized void setSkipEcho(boolean skipEcho) {
		this.skipEcho = skipEcho;
	}

	public synchronized int getMaxLevelHistoryDeep() {
		return maxLevelHistoryDeep;
	}

	public synchronized void setMaxLevelHistoryDeep(int maxLevelHistoryDeep) {
		this.maxLevelHistoryDeep = maxLevelHistoryDeep;
	}

	
	/**
	 * Using &= means a failed directory does not stop the rest from being attempted, and the
	 * result is true only if every createDirectory call returned true. Parents come before their
	 * children here: notifications before tickets and attachments, and custom templates before its
	 * five subfolders. Embedded DB and branding directories are not created here.
	 */
	public boolean initDirectories() {
		boolean result = true;

		result&=PathUtils.createDirectory(getConfigPath());
		result&=PathUtils.createDirectory(getCertPath());
		result&=PathUtils.createDirectory(getDeviceDefinitionPath());
		result&=PathUtils.createDirectory(getCtxCachePath());
		result&=PathUtils.createDirectory(getLogFilesPath());
		result&=PathUtils.createDirectory(getDdlPath());
		result&=PathUtils.createDirectory(getDeviceListsPath());
		result&=PathUtils.createDirectory(getPublicMibFilePath());
		result&=PathUtils.createDirectory(getTemplatePath());
		result&=PathUtils.createDirectory(getMibWalkPath());
		result&=PathUtils.createDirectory(getTempPath());
		result&=PathUtils.createDirectory(getNotificationPath());
		result&=PathUtils.createDirectory(getTicketPath());
		result&=PathUtils.createDirectory(getAttachmentPath());
		result&=PathUtils.createDirectory(getAlertSetsPath());
		result&=PathUtils.createDirectory(getAlertFilterPath());
		result&=PathUtils.createDirectory(getBackupPath());
		result&=PathUtils.createDirectory(getTrackdataPath());

		result&=PathUtils.createDirectory(getCustomTplPath());

		result&=PathUtils.createDirectory(getCustomTplPath()+"/csvFiles");
		result&=PathUtils.createDirectory(getCustomTplPath()+"/tableLines");
		result&=PathUtils.createDirectory(getCustomTplPath()+"/bodyTables");
		result&=PathUtils.createDirectory(getCustomTplPath()+"/xlsLabels");
		result&=PathUtils.createDirectory(getCustomTplPath()+"/xmlFiles");

		// The device status directory is created only when status writing is enabled. It uses
		// getDeviceStatusPath, so a custom absolute path is created as given.
		if (this.writeDeviceStatus) {
			result&=PathUtils.createDirectory(getDeviceStatusPath());
		}
		
		
		return result;
	}
	

	
	@Deprecated
	public String buildBasePath(String path) {
		// Resolves the given path against the directory found by getJarPath, not against
		// baseDataPath.
		String corePath = getJarPath();
		File file = new File(corePath + "/" + path);
		return file.getAbsolutePath();
	}
	
	@Deprecated
	public synchronized String getJarPath() {
		URL url;
		try {
			// Uses the code source location of this class. If that throws SecurityException, it
			// falls back to the URL of this class's own .class resource.
			url = this.getClass().getProtectionDomain().getCodeSource().getLocation();
		} catch (SecurityException ex) {
			url = this.getClass().getResource(this.getClass().getSimpleName() + ".class");
		}

		String extURL = url.toExternalForm();
		// Example: "file:/opt/app/lib/agent.jar" is cut at the last "/" to "file:/opt/app/lib".
		if (extURL.endsWith(".jar")) {
			extURL = extURL.substring(0, extURL.lastIndexOf("/"));
		} else { // strip the class file part from a directory or nested jar location
			// Example: ".../classes/components/agent/configuration/SystemConfig.class" loses the
			// package-path suffix and becomes ".../classes". A nested form
			// "jar:file:/opt/app/x.jar!" then drops "jar:" and the last segment, leaving
			// "file:/opt/app".
			String suffix = "/" + (this.getClass().getName()).replace(".", "/") + ".class";
			extURL = extURL.replace(suffix, "");
			if (extURL.startsWith("jar:") && extURL.endsWith(".jar!")) {
				extURL = extURL.substring(4, extURL.lastIndexOf("/"));
			}
		}
		try {
			// If the trimmed text is not a valid URL, url keeps its earlier value.
			url = new URL(extURL);
		} catch (Exception ex) {
		}

		try {
			// toURI decodes escapes such as %20 into real characters. If that conversion fails,
			// the raw URL path is used as is.
			return new File(url.toURI()).getAbsolutePath();
		} catch (Exception ex) {
			// fall back to the raw URL path
			return new File(url.getPath()).getAbsolutePath();
		}
	}

	
	@XmlTransient
	public String getBrandingPath() {
		File file = new File(getBaseDataPath() + brandingPath);
		return file.getAbsolutePath().toString();
	}


	
}
