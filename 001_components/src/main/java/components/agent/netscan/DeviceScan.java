package components.agent.netscan;

import components.agent.device.IpRange;
import components.agent.device.NetworkDevice;
import components.agent.device.list.DeviceList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.localagent.LocalAgentCore;
import components.agent.localagent.LocalAgentDeviceUpdater;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.agent.manager.NetworkManager;
import components.agent.snmp.SnmpCore;
import components.agent.snmp.SnmpDeviceUpdater;
import components.base.exceptions.LoggedException;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceScan {

    //<editor-fold defaultstate="collapsed" desc="PROPERTIES">
    private SnmpCore snmpCore = null;
    private LocalAgentCore localAgentCore = null;

    public DeviceList foundPrintDevices;
    public DeviceList foundDevices;

    public IPScanner ipScanner = new IPScanner();
//</editor-fold>

    public DeviceScan(SnmpCore snmpCoreTmp, LocalAgentCore localAgentCoreTmp) {
        snmpCore = snmpCoreTmp;
        localAgentCore = localAgentCoreTmp;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        snmpCore = null;
    }

    /**
     * The scanner's ranges are replaced, not merged, on every call, so ranges from an earlier scan
     * never leak into this one.
     */
    public ScanResult scan(ScanSettings scanSettings) throws Exception {
        ipScanner.clearRanges();
        for (IpRange range : scanSettings.ipRanges) {
            ipScanner.addIPRange(range.getRange());
        }
        return executeScan(scanSettings);
    }

    /**
     * Locks are taken in the order scan log lock, scan lock, task lock; the finally block releases
     * only the scan lock and task lock, and only when this thread holds them, so an early return
     * before locking releases nothing.
     */
    private ScanResult executeScan(ScanSettings scanSettings) throws Exception {
        try {
            //check if a scan is already running and if this is not a internal auto scan
            if (NetworkManager.getInstance().isScanning() && !scanSettings.auto) {
                // A manual scan is refused with result code -500 and zero counts while another
                // scan runs; a scheduler auto scan skips this check and waits for the locks below
                // instead.
                return new ScanResult(0, 0, -500);
            }

            //lock scanning so that no other task for scanning is allowed at the moment
            LockManager.getInstance().getScanLogLock();

            //initialize scanning variables and log files
            LogHandler.getHandler(LogManager.logger).initLogScan();

            //get the scan lock very important: Prevent two parallel scans
            if (!LockManager.getInstance().scanLock.tryLock()) {
                //if already a lock is set, this is very long running scan so log, that we wait on other task and wait
                LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().scanWait);

                //wait until the lock is free
                LockManager.getInstance().getScanLock();
            }

            //get the task lock - very important: wait for other parallel scheduled tasks to finish
            if (!LockManager.getInstance().trackTaskLock.tryLock()) {
                //if already a lock is set, this is very long running scan so log, that we wait on other task and wait
                LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().scanWaitTask);

                //wait until the lock is free
                LockManager.getInstance().getTrackTaskLock();

            }

            //set scan running in network manager, so that scheduled tasks will be skipped
            NetworkManager.getInstance().setScanning(true);

            // In group mode deviceGroupId must name an existing group, otherwise the group name
            // lookup fails before any scanning starts.
            if (scanSettings.scanMode == ScanModes.group.getValue()) {
                LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().startSearchGroup, AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getGroupById(scanSettings.deviceGroupId).groupName));
                LogManager.logger.getLog().info(String.format(ThreadLocalizer.getRestLocalizer().startSearchGroup, AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getGroupById(scanSettings.deviceGroupId).groupName));
            } else {
                LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().startSearch);
                LogManager.logger.getLog().info(ThreadLocalizer.getRestLocalizer().startSearch);
            }

            //execute the scan main loop
            ScanResult scanResult = scanLoop(scanSettings);

            //log result 
            LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().endSearch, scanResult.printDevices, scanResult.otherDevices));
            LogManager.logger.getLog().info(String.format(ThreadLocalizer.getRestLocalizer().endSearch, scanResult.printDevices, scanResult.otherDevices));

            //return result
            return scanResult;

        } finally {
        //release all locks
            if (LockManager.getInstance().scanLock.isHeldByCurrentThread()) {
                // Unlike scanDeviceList, this path never resets the scanning flag to false.
                LockManager.getInstance().scanLock.unlock();
            }
            if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().trackTaskLock.unlock();
            }
        }
    }

    /**
     * Print devices come first in the saved list; nothing is saved when both lists are empty, and
     * with no prior scan both lists are null.
     */
    public void saveScanResult() throws Exception {
        try {
            DeviceList combined = new DeviceList();
            combined.addAll(foundPrintDevices);
            combined.addAll(foundDevices);
            if (combined.count() > 0) {
                combined.saveDeviceList("netscan_" + StringUtils.FormatDateTimeLong(new Date()), ConfigManager.currentConfig.getAgentId());
            }
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex);
            throw new LoggedException(ex);
        }
    }

    /**
     * Devices are handed to the SNMP updater in batches while pinging is still in progress, so
     * verification overlaps the ping sweep instead of waiting for it.
     */
    private ScanResult scanLoop(ScanSettings scanSettings) throws Exception {
        //create updater
        SnmpDeviceUpdater snmpUpdater = new SnmpDeviceUpdater(snmpCore);

        foundDevices = new DeviceList();
        foundPrintDevices = new DeviceList();

        List<Integer> snmpJobs = new ArrayList<>();
        List<Integer> localAgentJobs = new ArrayList<>();

        //scan all addresses in ranges with icmp ping
        IPScanner ipScannerTmp = ipScanner;

        //start the scan
        ipScannerTmp.startIPScan(scanSettings);

        //while scanner is still running or has found devices not yet collected loop
        while (!ipScannerTmp.isFinished() || ipScannerTmp.foundDevices.size() > 0) {

            //collect the results and submit them to snmp updater
            try {
                //still searching
                while ((ipScannerTmp.foundDevices.size() == 0) && !ipScannerTmp.isFinished()) {
                    //sleeps the time from scanner
                    Thread.sleep(ipScannerTmp.loopTime);
                }

                //The scanner found devices
                @SuppressWarnings("unchecked")
                List<NetworkDevice> alreadyFound = new ArrayList<>(ipScannerTmp.foundDevices);
                // The snapshot is iterated while the originals are removed from the scanner's live
                // list, so each device reaches the updater only once even though workers keep
                // adding to that list.
                for (NetworkDevice n : alreadyFound) {
                    //set the options for new devices (managed, verifyprinter...)
                    n.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getSnmpScanOptions(n);
                    //set the preGroupId from the group ip ranges
                    n.preGroupId = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getDeviceGroups().getGroupIdByIP(n.ipAddress);

                    //no need for updater to process devices already in this list
                    ipScannerTmp.foundDevices.remove(n);
                }

                //add the found devices to the updater for managed devices
                //updater will now verify the devices with SNMP
                if (!LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
                    // The SNMP lock is taken on the first batch and then held across all later
                    // batches until the finally block below.
                    LockManager.getInstance().getSnmpLock();
                }
                snmpJobs.add(snmpUpdater.updateDevices(alreadyFound, null, "SNMP Device Scan"));
                foundDevices.addAll(alreadyFound);
            } catch (InterruptedException interruptedEx) {
                AgentErrorHandler.handleException(interruptedEx);
                if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
                    LockManager.getInstance().snmpLock.unlock();
                }
                throw new LoggedException(interruptedEx);
            }
        }
        //finished scanning, wait for the scanner and the updaters
        try {
            //wait till all devices are verified
            ipScannerTmp.waitFinished();
            // The scanner must finish before the SNMP updater is awaited, since batches may still
            // be submitted until the last ping completes.
            snmpUpdater.waitFinished();

            //check if local agent supported
            if ((ConfigManager.currentConfig.getSnmpConfig().isLocalAgentEnabled()) && (scanSettings.scanLocalAgent)) {
                //alle gefunden Geräte über LocalAgent verifizieren
                LocalAgentDeviceUpdater localAgentUpdater = new LocalAgentDeviceUpdater(localAgentCore);
                // Local agent verification runs only after SNMP verification has finished, so it
                // sees the devices as SNMP updated them.
                if (!LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
                    LockManager.getInstance().getLocalAgentLock();
                }
                localAgentJobs.add(localAgentUpdater.updateDevices(foundDevices, null, "LocalAgent Device Scan"));

                localAgentUpdater.waitFinished();
            }
        } catch (InterruptedException ex) {
            AgentErrorHandler.handleException(ex);
            throw new LoggedException(ex);
        } finally {
            if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
                LockManager.getInstance().snmpLock.unlock();
            }
            if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
                LockManager.getInstance().localAgentLock.unlock();
            }
        }

        //now check which devices are printers and which are of any other type
        @SuppressWarnings("unchecked")
        List<NetworkDevice> printDevices = new ArrayList<>(foundDevices);
        // Printers are moved out of foundDevices, so the two lists are disjoint and their counts
        // add up to the total number of devices found.
        for (NetworkDevice n : printDevices) {
            if (n.isPrinter()) {
                foundPrintDevices.add(n);
                foundDevices.remove(n);
            }
        }
        
        //return the scan result
        return new ScanResult(foundPrintDevices.count(), foundDevices.count(), 0);
    }

    /**
     * This method will scan the given list of devices
     *
     * @param devices The device list which should be scanned
     * @return result of the scan
     * @throws Exception
     */
    public ScanResult scanDeviceList(List<NetworkDevice> devices) throws Exception {
        // The locking sequence matches executeScan but has no running-scan check, so it always
        // waits for the locks instead of returning -500.
        try {
            //lock scanning so that no other task for scanning is allowed at the moment
            LockManager.getInstance().getScanLogLock();

            //initialize scanning variables and log files
            LogHandler.getHandler(LogManager.logger).initLogScan();

            //get the scan lock very important: Prevent two parallel scans
            if (!LockManager.getInstance().scanLock.tryLock()) {
                //if already a lock is set, this is very long running scan so log, that we wait on other task and wait
                LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().scanWait);

                //wait until the lock is free
                LockManager.getInstance().getScanLock();
            }

            //get the task lock - very important: wait for other parallel scheduled tasks to finish
            if (!LockManager.getInstance().trackTaskLock.tryLock()) {
                //if already a lock is set, this is very long running scan so log, that we wait on other task and wait
                LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().scanWaitTask);

                //wait until the lock is free
                LockManager.getInstance().getTrackTaskLock();

            }

            //set scan running in network manager, so that scheduled tasks will be skipped
            NetworkManager.getInstance().setScanning(true);

            LogHandler.getHandler(LogManager.logger).logScan.info("Start updating Networkdevices ....");
            LogManager.logger.getLog().info("Start updating Networkdevices ....");

            //execute the scan main loop
            ScanResult scanResult = scanDeviceListLoop(devices);

            //log result
            LogHandler.getHandler(LogManager.logger).logScan.info(String.format("Finished updating Networkdevices. Identified %d printing devices and %d other devices.", scanResult.printDevices, scanResult.otherDevices));
            LogManager.logger.getLog().info(String.format("Finished updating Networkdevices. Identified %d printing devices and %d other devices.", scanResult.printDevices, scanResult.otherDevices));

            //return result
            return scanResult;

        } finally {
        //release all locks
            if (LockManager.getInstance().scanLock.isHeldByCurrentThread()) {
                LockManager.getInstance().scanLock.unlock();
            }
            // The scanning flag is cleared even when the scan fails, letting scheduled tasks run
            // again.
            NetworkManager.getInstance().setScanning(false);
            if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().trackTaskLock.unlock();
            }
        }
    }

    /**
     * Process the given List of NetworkDevices and allways update them which
     * means it creates an update Job for each device containing the update
     * options for new devices
     *
     * @param devices The NetworDevice list to update
     * @return result of the scan
     * @throws Exception
     */
    private ScanResult scanDeviceListLoop(List<NetworkDevice> devices) throws Exception {
        //create updater
        SnmpDeviceUpdater snmpUpdater = new SnmpDeviceUpdater(snmpCore);
        LocalAgentDeviceUpdater localAgentUpdater;

        List<Integer> localAgentJobs = new ArrayList<Integer>();

        // The copy is passed to the local agent updater, while the caller's list goes to the SNMP
        // updater and is counted at the end.
        DeviceList dList = new DeviceList();
        dList.addAll(devices);

        //set the options for new devices on every device
        for (NetworkDevice n : devices) {
            // Every device gets the new device options, unlike the network scan, which uses the
            // SNMP scan options.
            n.updateOptions = ConfigManager.currentConfig.getTrackingConfig().getNewDeviceOptions(n);
            //set the preGroupId from the group ip ranges
            n.preGroupId = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getDeviceGroups().getGroupIdByIP(n.ipAddress);
        }

        //get and lock snmp device lock
        if (!LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
            LockManager.getInstance().getSnmpLock();
        }

        try {
            //Update all Devices using SNMP. Update options are included in the device objects already.
            //We don't use groups, it must be the selected list of devices. It must not bei filtered.
            snmpUpdater.updateDevices(devices, null, "SNMP Device Scan");
            snmpUpdater.waitFinished();

            //check if local agent supported
            if (ConfigManager.currentConfig.getSnmpConfig().isLocalAgentEnabled()) {
                localAgentUpdater = new LocalAgentDeviceUpdater(localAgentCore);

                //get and lock local agent lock
                if (!LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
                    LockManager.getInstance().getLocalAgentLock();
                }

                localAgentJobs.add(localAgentUpdater.updateDevices(dList, null, "LocalAgent Device Scan"));
                localAgentUpdater.waitFinished();
            }
        } catch (InterruptedException ex) {
            AgentErrorHandler.handleException(ex);
            throw new LoggedException(ex);
        } finally {
            if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
                LockManager.getInstance().localAgentLock.unlock();
            }
            if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
                LockManager.getInstance().snmpLock.unlock();
            }
        }
        
        // The devices are counted after both updaters finish, so isPrinter reflects the verified
        // state; for example 10 devices with 3 printers give 3 and 7.
        int printCount = 0;
        for (NetworkDevice nd : devices) {
            if (nd.isPrinter()) {
                printCount++;
            }
        }

        //return the scan result
        return new ScanResult(printCount, devices.size() - printCount, 0);
    }
}
