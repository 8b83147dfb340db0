package components.agent.netscan;

import components.agent.device.NetworkDevice;
import components.agent.device.list.DeviceList;
import components.agent.handler.LogHandler;
import components.agent.locale.RestLocalizer;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.ConfigManager;
import components.base.utils.PlatformUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.net.IPRange;
import components.common.net.IPv4Range;
import components.common.net.NetworkTypeEnum;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.icmp4j.Icmp4jUtil;
import org.icmp4j.IcmpPingRequest;
import org.icmp4j.IcmpPingResponse;
import org.icmp4j.IcmpPingUtil;
import org.icmp4j.platform.NativeBridge;
import org.icmp4j.platform.unix.UnixNativeBridge;
import org.icmp4j.platform.windows.WindowsNativeBridge;

public class IPScanner {

    /**
     * Each worker probes one address and always counts down the shared latch, even when the probe
     * throws, so waitFinished cannot hang on a failed ping.
     */
    private class worker implements Runnable {

        public CountDownLatch countDown;
        private InetAddress addr;

        public worker(InetAddress addr, CountDownLatch countDown, RestLocalizer localizer) {
            this.addr = addr;
            this.countDown = countDown;
            this.localizer = localizer;
        }

        private RestLocalizer localizer = ThreadLocalizer.getRestLocalizer();

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("ICMP: " + addr.getHostAddress());
                LogHandler.getHandler(LogManager.logger).logScan.finest("Sending ping to device: " + addr.getHostAddress());

                //send a ping to the given host
                boolean isReachable = false;
                // With echo skipped, every address that is queued counts as reachable without any
                // probe being sent.
                if (ConfigManager.currentConfig.getSystemConfig().isSkipEcho()) {
                    isReachable = true;
                } else if (ConfigManager.currentConfig.getSnmpConfig().isUseICMPPing()) {
                    NativeBridge bridge = null;
                    if (PlatformUtils.isWindows()) {
                        bridge = new WindowsNativeBridge();
                        bridge.initialize();
                    } else if (PlatformUtils.isUnix()) {
                        bridge = new UnixNativeBridge();
                        bridge.initialize();
                    }
                    IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
                    request.setHost(addr.getHostAddress());
                    request.setTimeout(icmpTimeout);
                    try {
                        // On a platform that is neither Windows nor Unix the bridge stays null,
                        // and this call throws; the outer catch then swallows the exception.
                        IcmpPingResponse response = bridge.executePingRequest(request);
                        isReachable = response.getSuccessFlag();
                    } catch (RuntimeException ex) {
                        //ignore number format exception, rethrow all others
                        if (!(ex.getCause() instanceof NumberFormatException)) {
                            throw ex;
                        }
                    }
                } else {
                    isReachable = addr.isReachable(icmpTimeout);
                }
                if (isReachable) {
                    //if it is reachable, add it to the result
                    NetworkDevice device = new NetworkDevice(ConfigManager.currentConfig.getAgentId());
                    if (addr instanceof Inet4Address) {
                        device.ipAddressType = NetworkTypeEnum.IPV4.getValue();
                    } else if (addr instanceof Inet6Address) {
                        device.ipAddressType = NetworkTypeEnum.IPV6.getValue();
                    } else {
                        device.ipAddressType = NetworkTypeEnum.Unsupported.getValue();
                    }
                    // The host name is set to the IP first and then overwritten with the canonical
                    // name, which returns the IP text itself when the reverse lookup fails.
                    device.ipAddress = device.hostName = addr.getHostAddress();
                    device.hostName = addr.getCanonicalHostName();
                    if (StringUtils.isNullOrEmpty(device.hostName)) {
                        device.hostName = addr.getHostName();
                    }
                    device.deviceAdded = new Timestamp(new Date().getTime());

                    //temporary name is hostname
                    if (!device.ipAddress.equals(device.hostName)) {
                        // For example, the host name "printer1.office.lan" gives the name
                        // "printer1".
                        device.name = device.hostName.split("\\.")[0];
                    } else {
                        device.name = device.ipAddress;
                    }

                    // Workers add to foundDevices concurrently while DeviceScan takes snapshots of
                    // it and removes entries.
                    foundDevices.add(device);
                    LogHandler.getHandler(LogManager.logger).logScan.info(String.format(localizer.deviceFound, device.ipAddress, device.name));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                countDown.countDown();
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="PROPERTIES">
    private ExecutorService executor = null;
    private CountDownLatch countDown = null;

    public DeviceList foundDevices;

    /**
     * These are the defaults: 50 ping threads, a 1500 ms probe timeout, and a 5000 ms polling
     * interval for the DeviceScan loop.
     */
    public int numberofThreads = 50;
    public int icmpTimeout = 1500;
    public int loopTime = 5000;

    private List<IPv4Range> ip4RangeList = new ArrayList<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SCAN FUNCTIONS">
    /**
     * Starts the pinging of all addresses in the address ranges. In the
     * background all responding devices will be collected in foundDevices. To
     * get the devices collected you can access them via a loop using
     * isFinished() or wait until the scanner finished using waitFinished().
     */
    public void startIPScan(ScanSettings scanSettings) {
        runIPv4Scan();
    }

    /**
     * Add a new ip address net to the ip address range to scan. The given
     * Parameters are converted to an Ipv4Range and added to the range list.
     */
    public void addIPNet(String ipCIDR) {
        addIPv4Net(ipCIDR);
    }

    /**
     * Add a new ip address net to the ip address range to scan. The given
     * Parameters are converted to an Ipv4Range and added to the range list.
     */
    public void addIPNet(String address, String mask) {
        addIPv4Net(address, mask);
    }

    /**
     * Add a new ip address range to the ip address range to scan. The given
     * Parameters are converted to an Ipv4Range and added to the range list.
     */
    public void addIPRange(String startIP, String endIP) {
        addIPv4Range(startIP, endIP);
    }

    /**
     * Add a new ip address range to the ip address range to scan.
     */
    public void addIPRange(IPRange range) {
        addIPv4Range((IPv4Range) range);
    }

    /**
     * Add a new ipv4 address net to the ip address range to scan. The given
     * Parameter is converted to an Ipv4Range and added to the range list.
     */
    public void addIPv4Net(String ipv4CIDR) {
        IPv4Range range = new IPv4Range(ipv4CIDR, false);
        ip4RangeList.add(range);
    }

    /**
     * Add a new ipv4 address net to the ip address range to scan. The given
     * Parameters are converted to an Ipv4Range and added to the range list.
     */
    public void addIPv4Net(String address, String mask) {
        IPv4Range range = new IPv4Range(address, mask, false);
        ip4RangeList.add(range);
    }

    /**
     * Add a new ipv4 address range to the ip address range to scan. The given
     * Parameter are converted to an Ipv4Range and added to the range list.
     */
    public void addIPv4Range(String startIPv4, String endIPv4) {
        IPv4Range range = new IPv4Range(startIPv4, endIPv4);
        ip4RangeList.add(range);
    }

    /**
     * Add a new ipv4 address range to the ipv4 address range to scan.
     */
    public void addIPv4Range(IPv4Range range) {
        ip4RangeList.add(range);
    }

    /**
     * Removes all ip ranges and ip addresses from scan.
     */
    public void clearRanges() {
        ip4RangeList.clear();
    }

    /**
     * Starts the scan by pinging all ipv4 addresses. Every reachable device
     * will be added to foundDevices
     *
     */
    private void runIPv4Scan() {
        // A new pool and a new result list are created on every scan, so earlier results are
        // discarded.
        executor = Executors.newFixedThreadPool(numberofThreads);
        foundDevices = new DeviceList();

        if (ConfigManager.currentConfig.getSnmpConfig().isUseICMPPing()) {
            //initialize icmp ping
            Icmp4jUtil.initialize();
        }
        int addrCount = 0;
        boolean first = true;
        for (IPv4Range ipRange : ip4RangeList) {
            ipRange.resetCurIp();
            // A range whose end lies before its start is logged and skipped, and it is not counted
            // in the latch.
            if (ipRange.getRemaining() < 0) {
                LogHandler.getHandler(LogManager.logger).logScan.warning(String.format(ThreadLocalizer.getRestLocalizer().invalidIpRange, ipRange.getStartIp().getAddress(), ipRange.getEndIp().getAddress()));
                continue;
            }
            addrCount += ipRange.getRemaining();
            if (first) {
                LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().startIP4Search, ipRange.getStartIp().getAddress(), ipRange.getEndIp().getAddress()));
            } else {
                LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().andIP4Search, ipRange.getStartIp().getAddress(), ipRange.getEndIp().getAddress()));
            }
            first = false;
        }
        // The latch starts at the total remaining count, and every address must count it down
        // exactly once, whether it is skipped or pinged.
        countDown = new CountDownLatch(addrCount);

        // Invalid ranges are skipped here as well, since the latch never included their addresses.
        for (IPv4Range ipIterator : ip4RangeList) {
            if (ipIterator.getRemaining() < 0) {
                continue;
            }
            InetAddress addr = ipIterator.getNextAddress();
            do {
                String lastSeq = addr.toString();
                if (lastSeq.endsWith(".0") || (lastSeq.endsWith(".255"))) {
                    //Network or broadcast address = not needed so subtract 1 from countDown
                    countDown.countDown();
                } else {
                    if (addr.isLinkLocalAddress()) {
                        //Link local address, also not needed
                        countDown.countDown();
                    } else {
                        //add worker to thread pool
                        worker w = new worker(addr, countDown, ThreadLocalizer.getRestLocalizer());
                        executor.execute(w);
                    }
                }
            } while ((addr = ipIterator.getNextAddress()) != null);
        }
    }

    /**
     * Waits for the scanner to finish the scan. This step is important to wait
     * until all devices are found
     */
    public void waitFinished() throws InterruptedException {
        if (countDown == null) {
            //we don't have a scanner. So immediately return
            return;
        }
        // Shutdown comes only after the latch reaches zero, so no queued worker is rejected.
        countDown.await();
        executor.shutdown();
        executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().endIP4Search);
        LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().scanWaitTask);
    }

    public void finish() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        LogHandler.getHandler(LogManager.logger).logScan.info(ThreadLocalizer.getRestLocalizer().abortIP4Search);
    }

    /**
     * Returns true, when the scanner finished
     */
    public boolean isFinished() {
        // Before any scan has started, the scanner reports itself as finished.
        if (countDown == null) {
            return true;
        }
        return countDown.getCount() <= 0;
    }
//</editor-fold>
}
