package components.agent.netscan;

import components.agent.configuration.NetworkConfig;
import components.agent.device.IpRange;
import components.agent.device.list.IpRangeList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ScanSettings {

    /**
     * The no-argument constructor exists for XML binding.
     */
    private ScanSettings() {
    }

    /**
     * Creates a new instance of ScanSettings with the given network config
     *
     * @param networkConfig
     */
    public ScanSettings(NetworkConfig networkConfig) {
        addManaged = true;
        auto = false;
        // The ranges are copied into a new list, so adding or removing ranges here leaves the
        // config's own list unchanged.
        for(IpRange r : networkConfig.getIpRanges()) {
            ipRanges.add(r);
        }
        newDevicesGroup = networkConfig.getNewDevicesGroup();
        assignNewToGroup = networkConfig.isAssignNewToGroup();
        includeGroupRanges = networkConfig.isIncludeGroupRanges();

        scanLocalAgent = networkConfig.isAutoScanLocalAgent();
    }

    public boolean firstTime = false;

    /**
     * True if new devices should be added to the database automatically
     */
    public boolean addManaged = false;

    /**
     * True if this is a background auto scan (by scheduler)
     */
    public boolean auto = false;
    /*
     * Scan Mode for all devices or devices of a group
     */
    public int scanMode = ScanModes.network.getValue();

    /*
     * ID of the group if scanMode is ScanModes.group
     */
    public String deviceGroupId;

    /**
     * If addManaged then this is the group where the new devices should be
     * added
     */
    public String newDevicesGroup;

    public IpRangeList ipRanges = new IpRangeList();
    
    /**
     * True if new managed devices with a ip in the range of a group should add
     * to the group
     */
    public boolean assignNewToGroup = false;

    /**
     * True if the group ranges should be including as a scanning range. If false
     * then only new devices are able to be added to a group manually(!).
     */
    public boolean includeGroupRanges = false;

    /**
     * True if an event should be created when new devices are found
     */
    public boolean notifyNewDevices = false;

    /**
     * When true, local agent verification runs only if local agent is also enabled in the SNMP
     * config.
     */
    public boolean scanLocalAgent = false;
}
