/*
 * Runs the agent's automatic network scan on the system scan interval. A run first scans and
 * stores managed devices whose type is still unknown. It then scans the configured IP ranges
 * through NetworkManager, optionally widened with every device group's ranges. It holds the task
 * lock and the RegularyJobs lock, which ScanGroups also takes around its scans, and setLastRun
 * writes the last scan time into the tasks record and saves it.
 */
package components.agent.schedulers.tasks;

import components.agent.device.DeviceGroup;
import components.agent.device.IpRange;
import components.agent.device.NetworkDevice;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.list.DeviceList;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.manager.NetworkManager;
import components.agent.netscan.ScanResult;
import components.agent.netscan.ScanSettings;
import components.agent.schedulers.RegularyJobs;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

import java.io.IOException;
import java.util.Date;

import javax.xml.stream.XMLStreamException;

public class ScanDevices extends Task {

    public ScanDevices(String agentId) {
        super(agentId);
        this.setStaledHours(4);
        // When the scan and tracking schedules share a run minute, the scan moves one minute later
        // and wraps past the hour; for example, both at 59 gives 60, which becomes 0. The change
        // is made on the network config's interval object before it is passed to
        // setTaskIntervalConfig.
        if(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getSystemScanIntervalConfig().runMinute ==
                AgentManager.getInstance().getConfigHandler(id).getTrackingConfig().getTrackIntervalConfig().runMinute) {
            AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getSystemScanIntervalConfig().runMinute += 1;

            if(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getSystemScanIntervalConfig().runMinute >= 60) {
                AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getSystemScanIntervalConfig().runMinute -= 60;
            }
        }

        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getSystemScanIntervalConfig());
    }

    @Override
    public boolean runTask() {

        try {

            // A busy task lock or disabled auto scan ends the run with true, treated as nothing to
            // do rather than as a failure.
            if (!this.getTaskLock().tryLock()) {
                return true;
            }

            if (!AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().isAutoScan()) {
                return true;
            }

            // lock() blocks until any other job holding RegularyJobs.lock, such as a group scan,
            // has released it.
            RegularyJobs.lock.lock();

            //procura updateUnscannedDevices
            this.updateUnscannedDevices();

            //Existing Devices search
            ScanSettings scanSettings = new ScanSettings(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig());

            scanSettings.auto = true;

            if (scanSettings.includeGroupRanges) {
                for (DeviceGroup group : AgentManager.getInstance().getDeviceHandler(id).getDeviceGroups()) {
                    for (IpRange range : group.ipRanges) {
                        // A group range is added only when getByRange finds no matching entry, so
                        // ranges already in the settings are not added twice.
                        if (scanSettings.ipRanges.getByRange(range) == null) {
                            scanSettings.ipRanges.add(range);
                        }
                    }
                }
            }

            ScanResult scanResult = NetworkManager.getInstance().scanforDevices(scanSettings);

            // Any nonzero result code from the scan marks the run as failed.
            if (scanResult.resultCode != 0) {
                return false;
            }

        } catch (Exception e) {

            AgentErrorHandler.handleException(e);

            return false;
        } finally {

            // RegularyJobs.lock is released before the task lock; the memory figures are logged on
            // every exit path, and a logging failure is ignored.
            if (RegularyJobs.lock.isHeldByCurrentThread()) {
                RegularyJobs.lock.unlock();
            }

            if (this.getTaskLock().isHeldByCurrentThread()) {
                this.getTaskLock().unlock();
            }

            try {
                LogManager.logger.getLog().info("Memory committed: " + RuntimeUtils.getInstance().getComittedMemory() + " Memory max: " + RuntimeUtils.getInstance().getJVMMaxMemory() + " Memory total: " + RuntimeUtils.getInstance().getJVMTotalMemory() + " Memory free: " + RuntimeUtils.getInstance().getJVMFreeMemory());
            } catch (Exception e) {

            }
        }

        return true;
    }

    @Override
    public synchronized void setLastRun(Date lastRun) {
        super.setLastRun(lastRun);

        // The last scan time is also stored in the tasks record and saved to the config path; a
        // save failure is handled without undoing the in-memory update.
        AgentManager.getInstance().getConfigHandler(id).getTasksRunned().setLastDeviceScan(super.getLastRun());
        try {
            AgentManager.getInstance().getConfigHandler(id).getTasksRunned().save(AgentManager.getInstance().getConfigHandler(id).getConfigPath(), true, true);
        } catch (XMLStreamException | IOException ex) {
            AgentErrorHandler.handleException(ex);
        }
    }

    /**
     * Scans and persists the managed devices whose type is still unknown
     *
     * @throws Exception
     */
    private void updateUnscannedDevices() throws Exception {
        // While a scan holds scanLock, devices of unknown type are left for a later run.
        if (LockManager.getInstance().scanLock.isLocked()) {
            return;
        }

        DeviceList unscannedDevices = new DeviceList();

        // Unknown devices are only collected under the read lock, which is released before the
        // network scan so the scan does not hold it.
        AgentManager.getInstance().getDeviceHandler(id).getManagedDevices().getReadLock();
        try {
            for (NetworkDevice d : AgentManager.getInstance().getDeviceHandler(id).getManagedDevices()) {

                if (d.deviceType == DeviceTypes.Unknown.getValue()) {
                    unscannedDevices.add(d);
                }
            }
        } finally {
            AgentManager.getInstance().getDeviceHandler(id).getManagedDevices().releaseReadLock();
        }

        if (unscannedDevices.count() <= 0) {
            return;
        }

        NetworkManager.getInstance().scanDeviceList(unscannedDevices);

        for (NetworkDevice d : unscannedDevices) {
            // Every collected device is persisted after scanDeviceList returns.
            AgentManager.getInstance().getStoreHandler(id).persistDeviceFull(d);
        }

    }

}
