/*
 * Scheduled task that fetches and stores the status of managed devices. Each run checks the skip
 * flag, task lock and scan lock, takes the track lock and checks license keys. It then selects
 * devices under the device list's read lock, fetches status data for them and persists each
 * device. The task lock and track lock are released in finally.
 */
package components.agent.schedulers.tasks;

import components.agent.device.NetworkDevice;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.schedulers.DeviceTracking;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

/**
 * Tracks Device Status
 * 
 */
@SuppressWarnings("deprecation")
public class TrackDeviceStatus extends Task {
	/**
	 * Constructor
	 * 
	 */
	public TrackDeviceStatus(String agentId) {
		super(agentId);
		// runAtStart is set on the status interval config object before it becomes this task's
		// interval.
		AgentManager.getInstance().getConfigHandler(super.id).getTrackingConfig()
				.getStatusIntervalConfig().runAtStart = true;
		super.setTaskIntervalConfig(AgentManager
				.getInstance().getConfigHandler(super.id).getTrackingConfig()
				.getStatusIntervalConfig());
	}

	/**
	 * Fetches and persists the status of managed devices
	 * 
	 * @see components.common.scheduler.Task#runTask()
	 */
	@Override
	public boolean runTask() {
		try {
			if (RuntimeUtils.getInstance().skipTrack){
				return true;
			}
			// A concurrent run holds the task lock, so this run ends as success.
			if (!this.getTaskLock().tryLock()) {
				return true;
			}
			// A scan is running, so the run returns false; finally releases the task lock.
			if (LockManager.getInstance().scanLock.isLocked()) {
				return false;
			}
			
			LockManager.getInstance().getTrackTaskLock();

			AgentManager.getInstance().getLicenseHandler(super.id).checkKeys();

			DeviceList procList = new DeviceList();
			if (AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices().count() > 0) {
				try {
					// The read lock covers only device selection; the fetch uses the collected
					// procList.
					AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices().getReadLock();
					for (NetworkDevice device : AgentManager.getInstance().getDeviceHandler(super.id)
							.getManagedDevices()) {
						// Licensed printers use setStatusUpdateOptions. Other devices are included
						// only with the NotScanned bit set and accepted add options.
						if (device.isPrinter() && device.useLicense) {
							if (DeviceTracking.setStatusUpdateOptions(device)) {
								procList.add(device);
							}
						} else {
							if ((device.trackingWarningFlags & TrackingWarningFlags.NotScanned.getValue()) > 0 && DeviceTracking.setDeviceAddOptions(device)) {
								procList.add(device);
							}
						}
					}
				} finally {
					AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices().releaseReadLock();
				}

				if (procList.count() > 0) {
					// Unlike the counter task, no last-update time is set before this fetch.
					if (AgentManager.getInstance().getDeviceHandler(super.id).fetchDeviceData(procList, "Device Status update")) {
						LogHandler.getHandler(LogManager.logger).logSnmp.info("Persisting fetched devices data");
						for (NetworkDevice device : procList) {
							try {
								if (device.updateOptions.type) {
									AgentManager.getInstance().getStoreHandler(super.id)
											.persistDeviceFull(device);
								} else {
									// The toner and counter arguments are passed as true here
									// whatever the update options say; the tray flags are ORed
									// into one argument.
									AgentManager.getInstance().getDeviceHandler(super.id)
											.persistFetchedDeviceData(device,
													true, true,
													device.updateOptions.inputtrayLevels	| device.updateOptions.outputtrayLevels,
													device.updateOptions.coverStatus,
													device.updateOptions.alerts,
													device.updateOptions.console,
													device.updateOptions.status);
								}
							} catch (Exception e) {
								// Handled per device, so the loop continues with the next one.
								AgentErrorHandler.handleException(e, device);
							}
						}
						LogHandler.getHandler(LogManager.logger).logSnmp.info("Finished persisting fetched device data");
					}
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			return true;
		} finally {
			// Each unlock is guarded, since early returns can leave either lock untaken by this
			// thread.
			if (this.getTaskLock().isHeldByCurrentThread()) {
				this.getTaskLock().unlock();
			}
			if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().trackTaskLock.unlock();
			}
		}
		return true;
	}
}
