/*
 * Holds the tracking intervals and the switches that decide which device data each kind of read
 * collects, and builds DeviceUpdateOptions from them in layers. Status options are the base, data
 * options add levels and counters, full options add identification and parts, and new-device
 * options adjust the full set; scan options stand alone. It also compares two configs into an
 * ObjectChangesList and merges edits back, treating the flat switches and each interval config as
 * separate groups.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.device.DeviceUpdateOptions;
import components.agent.device.NetworkDevice;
import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Intervals of the device tracking tasks and what each kind of device update fetches.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class TrackingConfig extends ConfigBase {
	@Override
	protected int currentVersion() {
		return 0;
	}

	private TaskIntervalConfig trackIntervalConfig;
	private TaskIntervalConfig reTrackIntervalConfig;
	private TaskIntervalConfig statusIntervalConfig;

	/**
	 * Each marked switch takes part in the flat comparison in buildChangesList. All of them
	 * default to on except trackColorLevelCounters and trackExtendedCounters.
	 */
	@ObjectPropertyChange
	private boolean enableReTrack = true;
	@ObjectPropertyChange
	private boolean trackSuppliesLevels = true;
	@ObjectPropertyChange
	private boolean trackCounters = true;
	@ObjectPropertyChange
	private boolean trackTrays = true;
	@ObjectPropertyChange
	private boolean trackCovers = true;
	@ObjectPropertyChange
	private boolean trackAlerts = true;
	@ObjectPropertyChange
	private boolean trackStatus = true;
	/**
	 * These two switches and the refetch switches are not read by the option builders of this
	 * class, so their effect lies with the callers that query them.
	 */
	@ObjectPropertyChange
	private boolean trackColorLevelCounters = false;
	@ObjectPropertyChange
	private boolean trackExtendedCounters = false;
	@ObjectPropertyChange
	private boolean refetchMissingSupplies = true;
	@ObjectPropertyChange
	private boolean refetchMissingCovers = true;
	@ObjectPropertyChange
	private boolean refetchMissingTrays = true;

	public TrackingConfig() {
		// Counters and levels every 4 hours, the re-track of missed devices every hour, the
		// status every 15 minutes.
		trackIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Hour, 4, true);
		reTrackIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Hour, 1, true);
		statusIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Minute, 15, true);
	}

	/**
	 * The getters return the stored interval object itself, so changes made through it alter this
	 * config.
	 */
	public synchronized TaskIntervalConfig getTrackIntervalConfig() {
		return trackIntervalConfig;
	}

	public synchronized void setTrackIntervalConfig(TaskIntervalConfig trackIntervalConfig) {
		this.trackIntervalConfig = trackIntervalConfig;
	}

	public synchronized TaskIntervalConfig getReTrackIntervalConfig() {
		return reTrackIntervalConfig;
	}

	public synchronized void setReTrackIntervalConfig(TaskIntervalConfig reTrackIntervalConfig) {
		this.reTrackIntervalConfig = reTrackIntervalConfig;
	}

	public synchronized TaskIntervalConfig getStatusIntervalConfig() {
		return statusIntervalConfig;
	}

	public synchronized void setStatusIntervalConfig(TaskIntervalConfig statusIntervalConfig) {
		this.statusIntervalConfig = statusIntervalConfig;
	}

	public synchronized boolean isEnableReTrack() {
		return enableReTrack;
	}

	public synchronized void setEnableReTrack(boolean enableReTrack) {
		this.enableReTrack = enableReTrack;
	}

	public synchronized boolean isTrackSuppliesLevels() {
		return trackSuppliesLevels;
	}

	public synchronized void setTrackSuppliesLevels(boolean trackSuppliesLevels) {
		this.trackSuppliesLevels = trackSuppliesLevels;
	}

	public synchronized boolean isTrackCounters() {
		return trackCounters;
	}

	public synchronized void setTrackCounters(boolean trackCounters) {
		this.trackCounters = trackCounters;
	}

	public synchronized boolean isTrackTrays() {
		return trackTrays;
	}

	public synchronized void setTrackTrays(boolean trackTrays) {
		this.trackTrays = trackTrays;
	}

	public synchronized boolean isTrackCovers() {
		return trackCovers;
	}

	public synchronized void setTrackCovers(boolean trackCovers) {
		this.trackCovers = trackCovers;
	}

	public synchronized boolean isTrackAlerts() {
		return trackAlerts;
	}

	public synchronized void setTrackAlerts(boolean trackAlerts) {
		this.trackAlerts = trackAlerts;
	}

	public synchronized boolean isTrackStatus() {
		return trackStatus;
	}

	public synchronized void setTrackStatus(boolean trackStatus) {
		this.trackStatus = trackStatus;
	}

	public synchronized boolean isTrackColorLevelCounters() {
		return trackColorLevelCounters;
	}

	public synchronized void setTrackColorLevelCounters(boolean trackColorLevelCounters) {
		this.trackColorLevelCounters = trackColorLevelCounters;
	}

	public synchronized boolean isTrackExtendedCounters() {
		return trackExtendedCounters;
	}

	public synchronized void setTrackExtendedCounters(boolean trackExtendedCounters) {
		this.trackExtendedCounters = trackExtendedCounters;
	}

	public synchronized boolean isRefetchMissingSupplies() {
		return refetchMissingSupplies;
	}

	public synchronized void setRefetchMissingSupplies(boolean refetchMissingSupplies) {
		this.refetchMissingSupplies = refetchMissingSupplies;
	}

	public synchronized boolean isRefetchMissingCovers() {
		return refetchMissingCovers;
	}

	public synchronized void setRefetchMissingCovers(boolean refetchMissingCovers) {
		this.refetchMissingCovers = refetchMissingCovers;
	}

	public synchronized boolean isRefetchMissingTrays() {
		return refetchMissingTrays;
	}

	public synchronized void setRefetchMissingTrays(boolean refetchMissingTrays) {
		this.refetchMissingTrays = refetchMissingTrays;
	}

	/**
	 * Regular tracking: levels, counters, tray levels, cover status, alerts, console and status.
	 */
	public DeviceUpdateOptions getDataUpdateOptions(NetworkDevice device) {
		// Starts from the status options, so a data read carries status, alerts, cover status and
		// console as configured. trackTrays drives both input and output tray levels, so with the
		// defaults all eight flags are true.
		DeviceUpdateOptions options = getStatusUpdateOptions(device);
		options.tonerLevels = isTrackSuppliesLevels();
		options.counters = isTrackCounters();
		options.inputtrayLevels = isTrackTrays();
		options.outputtrayLevels = isTrackTrays();
		return options;
	}

	/**
	 * A complete re-read of the device, its description and parts included.
	 */
	public DeviceUpdateOptions getFullUpdateOptions(NetworkDevice device) {
		// Builds on the data options, so levels and counters still follow the tracking switches,
		// and only the identification and part fields below are forced on. Turning trackCounters
		// off therefore also leaves counters out of a full read.
		DeviceUpdateOptions options = getDataUpdateOptions(device);
		options.validateMac = true;
		options.type = true;
		options.macAddress = true;
		options.description = true;
		options.printerDescription = true;
		options.toners = true;
		options.inputTrays = true;
		options.outputTrays = true;
		options.covers = true;
		options.client = true;
		return options;
	}

	/**
	 * Status only: status, alerts, cover status and console.
	 */
	public DeviceUpdateOptions getStatusUpdateOptions(NetworkDevice device) {
		// Starts from a fresh DeviceUpdateOptions, so every field not set here keeps that class's
		// initial value. Console is requested regardless of any switch.
		DeviceUpdateOptions options = new DeviceUpdateOptions();
		options.status = isTrackStatus();
		options.alerts = isTrackAlerts();
		options.coverStatus = isTrackCovers();
		options.console = true;
		return options;
	}

	/**
	 * A device added by hand or by a scan: full read, checked against known MAC addresses, the
	 * management settings are written.
	 */
	public DeviceUpdateOptions getNewDeviceOptions(NetworkDevice device) {
		// The overrides hold only because they follow the full-options call: validateMac goes back
		// to false, and validateMacExists and setManagement are added on top of the full read.
		DeviceUpdateOptions options = getFullUpdateOptions(device);
		options.validateMac = false;
		options.validateMacExists = true;
		options.setManagement = true;
		return options;
	}

	/**
	 * A device found by the network scan: its type, MAC address and description.
	 */
	public DeviceUpdateOptions getSnmpScanOptions(NetworkDevice device) {
		// Not built on the status options, so status, alerts and console stay at their initial
		// values and only the identification fields are requested.
		DeviceUpdateOptions options = new DeviceUpdateOptions();
		options.validateMacExists = true;
		options.type = true;
		options.macAddress = true;
		options.description = true;
		options.printerDescription = true;
		return options;
	}

	public ObjectChangesList buildChangesList(TrackingConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException, InterruptedException {
		// Given null, this call compares the marked flat fields of origConfig against this and
		// returns the list. The next three calls append to that list under each interval config's
		// field name.
		ObjectChangesList changes = ObjectChangesList.buildChangesList(null, origConfig, this, userId);
		ObjectChangesList.buildChangesList(changes, "trackIntervalConfig", null, origConfig.getTrackIntervalConfig(), getTrackIntervalConfig(), userId);
		ObjectChangesList.buildChangesList(changes, "reTrackIntervalConfig", null, origConfig.getReTrackIntervalConfig(), getReTrackIntervalConfig(), userId);
		ObjectChangesList.buildChangesList(changes, "statusIntervalConfig", null, origConfig.getStatusIntervalConfig(), getStatusIntervalConfig(), userId);
		return changes;
	}

	public TrackingConfig syncPropertyChanges(TrackingConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		// The interval keys must match the names passed in buildChangesList. For each group,
		// getMaxChanges picks the entries of the original and of the edited list, and both objects
		// and both entry sets go to ObjectChangesList.syncPropertyChanges; the result is this.
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "TrackingConfig"), this, changedChangeList.getMaxChanges(null, "TrackingConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getTrackIntervalConfig(), origChangeList.getMaxChanges(null, "trackIntervalConfig"), getTrackIntervalConfig(), changedChangeList.getMaxChanges(null, "trackIntervalConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getReTrackIntervalConfig(), origChangeList.getMaxChanges(null, "reTrackIntervalConfig"), getReTrackIntervalConfig(), changedChangeList.getMaxChanges(null, "reTrackIntervalConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getStatusIntervalConfig(), origChangeList.getMaxChanges(null, "statusIntervalConfig"), getStatusIntervalConfig(), changedChangeList.getMaxChanges(null, "statusIntervalConfig"));
		return this;
	}
}
