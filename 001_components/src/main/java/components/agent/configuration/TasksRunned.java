/*
 * Holds the times of the agent's start attempts, starts, stops and task runs, plus the flags and
 * texts of the last sync and database failure. Every read and write goes through a method
 * synchronized on the instance, so calls from several threads do not interleave. The update
 * methods stamp the current time, and the getter and setter pairs carry the XML mapping.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.DateTimeAdapter;
import components.base.mapper.TimestampAdapter;
import components.common.configuration.ConfigBase;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * When the agent and its tasks last ran, and the last database and sync failure. Saved as
 * tasksRunned.xml; the watchdog reads it as the health record (/json/system/health).
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class TasksRunned extends ConfigBase {
	@Override
	protected int currentVersion() {
		return 0;
	}

	private String agentId;
	private Timestamp startUpTryTime;
	private Timestamp startUpTime;
	private Timestamp lastStopTime;
	private Timestamp lastDevicesUpdate;
	private Date lastDeviceScan;
	private Date lastGroupScan;
	private Timestamp lastUpdateCheck;
	private Timestamp lastSync;
	private Timestamp lastDownSync;
	/**
	 * Failure flags start cleared and their texts start empty rather than null, so a fresh record
	 * reports no failure and an empty error text.
	 */
	private boolean syncFail = false;
	private String syncFailError = "";
	private boolean dbFail = false;
	/**
	 * 0 generic or queue, 1 and 9 SQL, 2 fix level, 3 schema update, 4 device data load.
	 */
	private int dbFailType = 0;
	private String dbFailError = "";
	/**
	 * Database version and fix level both start at 0 until they are set.
	 */
	private int dbVersion = 0;
	private int dbFixLevel = 0;

	/**
	 * No-argument constructor, which JAXB needs to build the object when reading the XML; the
	 * fields then keep their declared defaults.
	 */
	public TasksRunned() {
	}

	/**
	 * Wraps the current time in milliseconds as a SQL Timestamp, so the update methods store a
	 * Timestamp-typed value.
	 */
	private static Timestamp now() {
		return new Timestamp(new Date().getTime());
	}

	/**
	 * Each update method stamps one field with now(); because it is synchronized, it cannot
	 * interleave with a getter or setter on the same record.
	 */
	public synchronized void updateStartupTryTime() {
		startUpTryTime = now();
	}

	public synchronized void updateStartupTime() {
		startUpTime = now();
	}

	public synchronized void updateStopTime() {
		lastStopTime = now();
	}

	public synchronized void updateLastDevicesUpdate() {
		lastDevicesUpdate = now();
	}

	public synchronized String getAgentId() {
		return agentId;
	}

	public synchronized void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	/**
	 * The adapter sits on the getter because the private fields carry no annotations, so JAXB maps
	 * this class through its public getter and setter pairs. The Timestamp fields use
	 * TimestampAdapter.
	 */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getStartUpTryTime() {
		return startUpTryTime;
	}

	public synchronized void setStartUpTryTime(Timestamp startUpTryTime) {
		this.startUpTryTime = startUpTryTime;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getStartUpTime() {
		return startUpTime;
	}

	public synchronized void setStartUpTime(Timestamp startUpTime) {
		this.startUpTime = startUpTime;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getLastStopTime() {
		return lastStopTime;
	}

	public synchronized void setLastStopTime(Timestamp lastStopTime) {
		this.lastStopTime = lastStopTime;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getLastDevicesUpdate() {
		return lastDevicesUpdate;
	}

	public synchronized void setLastDevicesUpdate(Timestamp lastDevicesUpdate) {
		this.lastDevicesUpdate = lastDevicesUpdate;
	}

	/**
	 * The two scan dates are plain Date values, so they go through DateTimeAdapter instead of
	 * TimestampAdapter.
	 */
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public synchronized Date getLastDeviceScan() {
		return lastDeviceScan;
	}

	public synchronized void setLastDeviceScan(Date lastDeviceScan) {
		this.lastDeviceScan = lastDeviceScan;
	}

	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	public synchronized Date getLastGroupScan() {
		return lastGroupScan;
	}

	public synchronized void setLastGroupScan(Date lastGroupScan) {
		this.lastGroupScan = lastGroupScan;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getLastUpdateCheck() {
		return lastUpdateCheck;
	}

	public synchronized void setLastUpdateCheck(Timestamp lastUpdateCheck) {
		this.lastUpdateCheck = lastUpdateCheck;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getLastSync() {
		return lastSync;
	}

	public synchronized void setLastSync(Timestamp lastSync) {
		this.lastSync = lastSync;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getLastDownSync() {
		return lastDownSync;
	}

	public synchronized void setLastDownSync(Timestamp lastDownSync) {
		this.lastDownSync = lastDownSync;
	}

	/**
	 * The sync failure is a flag plus a text, and the two are set separately, so a caller that
	 * clears the flag must clear the text itself if it wants it empty.
	 */
	public synchronized boolean isSyncFail() {
		return syncFail;
	}

	public synchronized void setSyncFail(boolean syncFail) {
		this.syncFail = syncFail;
	}

	public synchronized String getSyncFailError() {
		return syncFailError;
	}

	public synchronized void setSyncFailError(String syncFailError) {
		this.syncFailError = syncFailError;
	}

	/**
	 * The flag, type and text of a database failure are written by three separate setter calls.
	 */
	public synchronized boolean isDbFail() {
		return dbFail;
	}

	public synchronized void setDbFail(boolean dbFail) {
		this.dbFail = dbFail;
	}

	public synchronized int getDbFailType() {
		return dbFailType;
	}

	public synchronized void setDbFailType(int dbFailType) {
		this.dbFailType = dbFailType;
	}

	public synchronized String getDbFailError() {
		return dbFailError;
	}

	public synchronized void setDbFailError(String dbFailError) {
		this.dbFailError = dbFailError;
	}

	public synchronized int getDbVersion() {
		return dbVersion;
	}

	public synchronized void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public synchronized int getDbFixLevel() {
		return dbFixLevel;
	}

	public synchronized void setDbFixLevel(int dbFixLevel) {
		this.dbFixLevel = dbFixLevel;
	}
}
