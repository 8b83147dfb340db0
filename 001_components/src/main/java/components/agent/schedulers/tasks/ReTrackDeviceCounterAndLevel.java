/*
 * Re-reads counters and toner levels for licensed printers whose stored values are older than the
 * last tracking run, then persists the fetched data and rechecks global contingents. It does
 * nothing when tracking is suspended, re-tracking is disabled, another run is active or a scan
 * holds the scan lock. It holds the shared track task lock while it selects, fetches and persists
 * devices.
 */
package components.agent.schedulers.tasks;

import components.agent.device.NetworkDevice;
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
 * Re-Tracks Devices counter and tonerLevel if needed
 * Jobs skipped while the agent is scanning
 */
public class ReTrackDeviceCounterAndLevel extends Task {

    public ReTrackDeviceCounterAndLevel(String agentId) {
        super(agentId);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getTrackingConfig().getReTrackIntervalConfig());
    }

    @Override
    public boolean runTask() {

        try {

            if (RuntimeUtils.getInstance().skipTrack) {
                return true;
            }

            if (!AgentManager.getInstance().getConfigHandler(id).getTrackingConfig().isEnableReTrack()) {
                return true;
            }

            // Unlike the notification tasks, a busy task lock returns true here. An active scan
            // below returns false after the task lock has been taken, and the finally block still
            // releases that lock.
            if (!this.getTaskLock().tryLock()) {
                return true;
            }

            if (LockManager.getInstance().scanLock.isLocked()) {
                return false;
            }

            LockManager.getInstance().getTrackTaskLock();

            AgentManager.getInstance().getLicenseHandler(id).checkKeys();

            if (AgentManager.getInstance().getDeviceHandler(id).getManagedDevices().count() <= 0) {
                return true;
            }

            // Without a last tracking time there is nothing to compare device update times
            // against, so no device is re-tracked.
            if (DeviceTracking.getLastUpdate() == null) {
                return true;
            }

            DeviceList procList = new DeviceList();

            try {
                AgentManager.getInstance().getDeviceHandler(id).getManagedDevices().getReadLock();
                for (NetworkDevice device : (AgentManager.getInstance().getDeviceHandler(id).getManagedDevices())) {

                    if (device.isPrinter() && device.useLicense) {
                        // Only licensed printers for which DeviceTracking.setUpdateOptions returns
                        // true are considered further.
                        if (DeviceTracking.setUpdateOptions(device)) {

                            try {
                                device.getReadLock();

                                // A value updated at or after the last tracking run is already
                                // current, so its flag is cleared. For example, with tracking last
                                // run at 10:00, counters read at 10:05 drop out while a toner
                                // level read at 09:00 stays, and the device is queued for toner
                                // only.
                                if (device.printDevice.lastCounterUpdate != null && device.printDevice.lastCounterUpdate.getTime() >= DeviceTracking.getLastUpdate().getTime()) {
                                    device.updateOptions.counters &= false;
                                }

                                if (device.printDevice.lastTonerLevelUpdate != null && device.printDevice.lastTonerLevelUpdate.getTime() >= DeviceTracking.getLastUpdate().getTime()) {
                                    device.updateOptions.tonerLevels &= false;
                                }

                                if (device.updateOptions.hasOneActive()) {
                                    procList.add(device);
                                }

                            } catch (Exception e) {
                                // A failure on one device is reported against that device, and the
                                // loop moves on to the next.
                                AgentErrorHandler.handleException(e, device);
                            } finally {
                                device.releaseReadLock();
                            }
                        }
                    }
                }
            } finally {
                // The managed-device read lock is released before fetching, so the network fetch
                // below runs without holding it.
                AgentManager.getInstance().getDeviceHandler(id).getManagedDevices().releaseReadLock();
            }

            if (procList.count() <= 0) {
                return true;
            }

            if (AgentManager.getInstance().getDeviceHandler(id).fetchDeviceData(procList, "Toner and Counters verify")) {

                LogHandler.getHandler(LogManager.logger).logSnmp.info("Persisting fetched devices data");
                //save devices
                for(NetworkDevice n : procList) {
                    try {
                        // Only the toner level and counter flags left set in the loop are passed
                        // on, and every other persist option is false. Each device's failure is
                        // handled separately so the rest are still saved.
                        AgentManager.getInstance().getDeviceHandler(id).persistFetchedDeviceData(n, n.updateOptions.tonerLevels, n.updateOptions.counters, false, false, false, false, false);
                    } catch (Exception e) {
                        AgentErrorHandler.handleException(e, n);
                    }
                }

                AgentManager.getInstance().getNotificationHandler(id).checkGlobalContingents();

                LogHandler.getHandler(LogManager.logger).logSnmp.info("Finished persisting fetched device data");

            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        } finally {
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
