/*
 * Scheduled task that reads toner levels and counters from managed devices, stores the results and
 * can then push a sync. One run checks the skip flags and locks, then checks license keys. It
 * selects devices under the device list's read lock, fetches data for that selection, persists
 * each device and then checks global contingents. If sync after counter update and sync are both
 * enabled, it builds sync data and starts a transport thread, waiting up to 30 seconds on a shared
 * monitor. Every lock this thread holds is released in finally, and memory figures are logged
 * last.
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
import components.agent.sync.AgentSyncHandler;
import components.agent.sync.SyncTransportThread;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

import java.util.Date;

/**
 * Tracks toner levels and counters of managed devices and optionally syncs afterwards
 * 
 */
@SuppressWarnings("deprecation")
public class TrackDeviceCounterAndLevel extends Task {

	/**
	 * @param agentId the agent id
	 */
	public TrackDeviceCounterAndLevel(String agentId) {
		super(agentId);
		// runAtStart is set on the tracking interval config object before that same object is
		// registered as this task's interval.
		AgentManager.getInstance().getConfigHandler(super.id).getTrackingConfig()
				.getTrackIntervalConfig().runAtStart = true;
		super.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(super.id).getTrackingConfig()
				.getTrackIntervalConfig());
	}

	@Override
	public boolean runTask() {
		try {
			// With tracking switched off at runtime, the run ends at once as a success and no lock
			// is taken.
			if (RuntimeUtils.getInstance().skipTrack) {
				return true;
			}
			// Another run is in progress; unlike a scan conflict, this returns true.
			if (!this.getTaskLock().tryLock()) {
				return true;
			}
			// A scan holds the scan lock, so the run returns false; the finally block still
			// releases the task lock taken above.
			if (LockManager.getInstance().scanLock.isLocked()) {
				return false;
			}

			// The track lock is released in finally together with the other locks.
			LockManager.getInstance().getTrackTaskLock();

			AgentManager.getInstance().getLicenseHandler(super.id).checkKeys();

			DeviceList procList = new DeviceList();
			
			// With no managed devices, fetching is skipped, but the sync step below still runs.
			if (AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices().count() > 0) {
				try {
					// The read lock is held only while devices are chosen; fetching and persisting
					// work on procList after the lock is released.
					AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices().getReadLock();
					for (NetworkDevice device : AgentManager.getInstance().getDeviceHandler(super.id).getManagedDevices()) {
						// Licensed printers go through setUpdateOptions. Any other device is
						// included only if its NotScanned warning bit is set and
						// setDeviceAddOptions accepts it.
						if (device.isPrinter() && device.useLicense) {
							if (DeviceTracking.setUpdateOptions(device)) {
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
					// The last update time is recorded before the fetch, so it is set even if
					// fetchDeviceData returns false.
					DeviceTracking.setLastUpdate(new Date());
					if (AgentManager.getInstance().getDeviceHandler(super.id).fetchDeviceData(procList, "Toner and Counters update")) {
						LogHandler.getHandler(LogManager.logger).logSnmp.info("Persisting fetched devices data");
						for (NetworkDevice device : procList) {
							try {
								// A true type option means a full store of the device; otherwise
								// only the selected parts are stored. Input and output tray flags
								// are ORed into one argument.
								if (device.updateOptions.type) {
									AgentManager.getInstance().getStoreHandler(super.id).persistDeviceFull(device);
								} else {
									AgentManager.getInstance().getDeviceHandler(super.id).persistFetchedDeviceData(
											device, device.updateOptions.tonerLevels,
											device.updateOptions.counters,
											device.updateOptions.inputtrayLevels | device.updateOptions.outputtrayLevels,
											device.updateOptions.coverStatus,
											device.updateOptions.alerts,
											device.updateOptions.console,
											device.updateOptions.status);
								}
							} catch (Exception e) {
								// Each device is handled on its own, so one failure does not stop
								// the remaining devices from being persisted.
								AgentErrorHandler.handleException(e, device);
							}
						}
						// Contingents are checked only after a successful fetch and once all
						// devices are persisted.
						AgentManager.getInstance().getNotificationHandler(super.id).checkGlobalContingents();
						LogHandler.getHandler(LogManager.logger).logSnmp.info("Finished persisting fetched device data");
					}
				}
			}
			
			// Sync needs both settings true. It also runs when no device was tracked.
			if (AgentManager.getInstance().getConfigHandler(super.id).getSyncConfig().isSyncAfterVBMCounterUpdate() && AgentManager.getInstance().getConfigHandler(super.id).getSyncConfig()
					.isSyncEnabled()) {

				// This return still passes through finally, which releases the track and task
				// locks.
				if (RuntimeUtils.getInstance().skipSync) {
					return true;
				}

				// The upstream lock held by any thread means another sync is active, so this one
				// is skipped.
				if (LockManager.getInstance().upstreamTaskLock.isLocked()) {
					LogManager.logger.getLogSync().warning("Skipping Sync because UpStreamTask is locked");
				} else {
					// The downstream lock is taken before the upstream lock, the same order
					// UpstreamPush uses.
					LockManager.getInstance().getDownstreamTaskLock();
					LockManager.getInstance().getUpstreamTaskLock();

					LogManager.logger.getLogSync().info("Running TrackPush Sync.");

					AgentSyncHandler syncHandler = AgentSyncHandler.getNewInstance(super.id);

					if (RuntimeUtils.getInstance().isRaspberry()) {
						syncHandler.syncTime();
					}

					if (syncHandler.buildSyncData(false, false)) {
						// The monitor is held from before start() until wait(), so the transport
						// thread cannot synchronize on it to notify until wait() has released it.
						Object lock = new Object();
						synchronized (lock) {
							SyncTransportThread transport = new SyncTransportThread(syncHandler);
							transport.started = lock;
							transport.start();
							
							// The sync locks are released before waiting, so the 30-second wait
							// does not hold them.
							if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
								LockManager.getInstance().upstreamTaskLock.unlock();
							}
							if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
								LockManager.getInstance().downstreamTaskLock.unlock();
							}
							
							// Waits at most 30 seconds, or less if the monitor is notified; the
							// transfer itself is not awaited here.
							lock.wait(30000);
						}
					}
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		} finally {
			// Each unlock is guarded because early returns and skipped branches leave some locks
			// untaken.
			if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().downstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().upstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().trackTaskLock.unlock();
			}
			
			if (this.getTaskLock().isHeldByCurrentThread()) {
				this.getTaskLock().unlock();
			}
		}
		try {
			// A return inside the try skips this logging; it runs only when the try completes or
			// an exception was caught. Any failure while logging is ignored.
			LogManager.logger.getLog().info(
					"Memory committed: "
							+ RuntimeUtils.getInstance().getComittedMemory() + " Memory max: "
							+ RuntimeUtils.getInstance().getJVMMaxMemory() + " Memory total: "
							+ RuntimeUtils.getInstance().getJVMTotalMemory() + " Memory free: "
							+ RuntimeUtils.getInstance().getJVMFreeMemory());
		} catch (Exception ex) {
		}
		return true;
	}
}
