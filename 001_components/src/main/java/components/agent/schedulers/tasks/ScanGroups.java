/*
 * Runs an automatic scan for each device group that has auto scan enabled, on the group scan
 * interval. It holds the task lock, the RegularyJobs lock shared with ScanDevices, and the device
 * group read lock for the whole loop. One ScanSettings object in group mode is reused, with its
 * group id, IP ranges and local-agent flag overwritten for each group.
 */
package components.agent.schedulers.tasks;

import components.agent.device.DeviceGroup;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.NetworkManager;
import components.agent.netscan.ScanModes;
import components.agent.netscan.ScanSettings;
import components.agent.schedulers.RegularyJobs;
import components.base.utils.RuntimeUtils;
import components.common.log.LogManager;
import components.common.scheduler.Task;

import java.io.IOException;
import java.util.Date;

import javax.xml.stream.XMLStreamException;

public class ScanGroups extends Task {

    public ScanGroups(String agentId) {
        super(agentId);

        this.setStaledHours(4);

        // When the group scan and tracking schedules share a run minute, the group scan moves two
        // minutes later and wraps past the hour; for example, 58 becomes 60 and then 0, and 59
        // becomes 1.
        if(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getGroupScanIntervalConfig().runMinute ==
                AgentManager.getInstance().getConfigHandler(id).getTrackingConfig().getTrackIntervalConfig().runMinute) {

            AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getGroupScanIntervalConfig().runMinute += 2;

            if(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getGroupScanIntervalConfig().runMinute >= 60) {
                AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getGroupScanIntervalConfig().runMinute -= 60;
            }
        }

        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig().getGroupScanIntervalConfig());
    }

    @Override
    public boolean runTask() {

        try {


            // A busy task lock ends the run with true rather than as a failure.
            if (!this.getTaskLock().tryLock()) {
                return true;
            }

            RegularyJobs.lock.lock();

            //Existing Devices search
            ScanSettings scanSettings = new ScanSettings(AgentManager.getInstance().getConfigHandler(id).getNetworkConfig());

            scanSettings.auto = true;
            scanSettings.scanMode = ScanModes.group.getValue();
            // New devices are not assigned to a group and group ranges are not merged in, because
            // each scan is given one group's ranges directly below.
            scanSettings.assignNewToGroup = false;
            scanSettings.includeGroupRanges = false;

            AgentManager.getInstance().getDeviceHandler(id).getDeviceGroups().getReadLock();
            try {
                for (DeviceGroup g : AgentManager.getInstance().getDeviceHandler(id).getDeviceGroups()) {
                    if (g.autoScan) {
                        scanSettings.deviceGroupId = g.groupId;
                        scanSettings.ipRanges = g.ipRanges; //just auto scan all devices on group range
                        scanSettings.scanLocalAgent = g.autoScanLocalAgent;

                        // The scan result is not checked, so a failed group scan neither stops the
                        // loop nor changes the return value; only a thrown exception makes the run
                        // return false.
                        NetworkManager.getInstance().scanforDevices(scanSettings);

                    }
                }
            } finally {
                AgentManager.getInstance().getDeviceHandler(id).getDeviceGroups().releaseReadLock();
            }

        } catch (Exception e) {

            AgentErrorHandler.handleException(e);

            return false;
        } finally {
            // Locks are released in reverse order of acquisition, each only if this thread holds
            // it, and memory figures are then logged with any logging error ignored.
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

        // The group scan time is stored in the tasks record and saved to the config path; a save
        // failure is handled, leaving the in-memory value set.
        AgentManager.getInstance().getConfigHandler(id).getTasksRunned().setLastGroupScan(super.getLastRun());
        try {
            AgentManager.getInstance().getConfigHandler(id).getTasksRunned().save(AgentManager.getInstance().getConfigHandler(id).getConfigPath(), true, true);
        } catch (XMLStreamException | IOException ex) {
            AgentErrorHandler.handleException(ex);
        }
    }

}
