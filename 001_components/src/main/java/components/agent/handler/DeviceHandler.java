package components.agent.handler;

import components.agent.contacts.Customer;
import components.agent.contacts.Location;
import components.agent.contacts.LocationList;
import components.agent.contacts.Recipient;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroupList;
import components.agent.device.Contract;
import components.agent.device.DeviceGroup;
import components.agent.device.DeviceSwapProperty;
import components.agent.device.DeviceUpdateOptions;
import components.agent.device.IpRange;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.PrintDevice;
import components.agent.device.SupplyPart;
import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.device.TonerChangeRequest;
import components.agent.device.TonerLevel;
import components.agent.device.TonerOrder;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceList;
import components.agent.device.list.GroupList;
import components.agent.device.list.SupplyPartList;
import components.agent.device.list.TCounterList;
import components.agent.error.AgentErrorHandler;
import components.agent.localagent.LocalAgentCore;
import components.agent.localagent.LocalAgentDeviceUpdater;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.manager.NetworkManager;
import components.agent.netscan.ScanModes;
import components.agent.netscan.ScanResult;
import components.agent.netscan.ScanSettings;
import components.agent.snmp.SnmpCore;
import components.agent.snmp.SnmpDeviceUpdater;
import components.base.branding.Branding;
import components.base.exceptions.LoggedException;
import components.base.utils.BeanUtils;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.xml.XMLReaderFilter;
import components.base.xml.XMLWriterFilter;
import components.common.backend.login.UserLogin;
import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.error.ErrorHandler;
import components.common.events.FleetEventTypes;
import components.common.log.LogManager;
import components.common.objects.ReadWriteLockObject;
import components.common.objects.StringValue;
import components.common.templates.FieldReader;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSFile;
import components.common.tplRenderer.XMLFile;
import components.snmp.SnmpException;
import components.snmp.SnmpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;

/**
 * Shared state is guarded three ways: synchronized getters and setters for the lazily loaded
 * fields, read and write locks on the individual lists, devices, toners and filter maps, and the
 * global SNMP, local-agent and task locks from LockManager, which the methods here release in
 * finally only if the current thread holds them.
 */
public class DeviceHandler {

    /**
     * Shared by every instance and created on first use by loadDeviceFile or saveDeviceFile; it is
     * bound to NetworkDevice only, so those two methods read and write that type and the objects
     * reachable from it.
     */
    private static JAXBContext jaxbContext = null;
    /**
     * Guards filterMap: buildFilterMap holds the write side while it rebuilds, getManufacturers
     * and getModels hold the read side while they copy entries out. supplyFilterMapLock plays the
     * same role for supplyFilterMap.
     */
    private ReadWriteLockObject filterMapLock = new ReadWriteLockObject();
    private ReadWriteLockObject supplyFilterMapLock = new ReadWriteLockObject();
    /**
     * Null until initSNMPCore runs. updateSnmpData calls it directly, so it needs initSNMPCore to
     * have run; setDeviceData and fetchDeviceData pass it to SnmpDeviceUpdater.
     */
    protected SnmpCore snmpCore;
    protected String agentId;
    /**
     * Set to true only at the end of initData, after all six loads succeed; nothing here sets it
     * back, not even clearData.
     */
    public boolean dataLoaded = false;
    /**
     * Both counter flags are copied from the managed list by every loadManagedDevices call, so
     * they describe the list as last loaded, not devices added since.
     */
    public boolean colorLevelCounterEnabled = false;
    public boolean extendedCounterEnabled = false;
    public TCounterList tCounterNames;
    /**
     * Refreshed by updateLastAccess from the list and contract getters and from initData; it holds
     * a java.sql.Timestamp in a Date field.
     */
    public Date lastAccess;
    /**
     * managedDevices and unmanagedDevices split the known devices by their managed flag:
     * updateDeviceBean, importDeviceList and swapDevice move a device between them when that flag
     * changes. Both start null and load on first use.
     */
    DeviceList managedDevices;
    DeviceList unmanagedDevices;
    /**
     * missingPrintDevices, foundPrintDevices and foundOtherDevices hold the last scan result;
     * loadScanResult fills the found lists by isPrinter and asks NetworkManager for the missing
     * list.
     */
    DeviceList missingPrintDevices;
    DeviceList foundPrintDevices;
    DeviceList foundOtherDevices;
    /**
     * Sorted by name after each load and after createGroupsFromLocations; other additions, such as
     * those from createGroupFromLocation or getGroupId, append without resorting.
     */
    GroupList deviceGroups;
    SupplyPartList supplyParts;
    /**
     * clickFaktor, partClickFaktor and minStepsDown feed the plausibility test in buildTonerChange
     * and buildTonerOrder: a part reach of 9000 pages against a base level of 100 gives (9000 /
     * 100) * 45 = 4050 minimum clicks, and the history rule gives (lastClicks / base) * 50. Once
     * toner.tonerThreshold reaches minStepsDown (40), the test no longer suppresses.
     */
    int clickFaktor = 50;
    int partClickFaktor = 45;
    int minStepsDown = 40;
    /**
     * Select which counter the plausibility test reads: mono counters for mono toners only when
     * useMonoCounters is true, color counters for color toners when useColorCounters is true;
     * otherwise the life count is used. With these defaults mono toners always fall back to the
     * life count.
     */
    boolean useMonoCounters = false;
    boolean useColorCounters = true;
    /**
     * Maps an upper-case manufacturer to its sorted upper-case model names, plus the key ""
     * holding every model; buildFilterMap stores it as a TreeMap, so keys come out in natural
     * order. supplyFilterMap has the same shape for supply parts.
     */
    Map<String, ArrayList<String>> filterMap;
    Map<String, ArrayList<String>> supplyFilterMap;
    /**
     * The system contract, read from the store with keys "0", "0"; loadSystemContract creates and
     * persists a default when none exists.
     */
    Contract contract;

    /**
     * Private, so instances come only from getNewInstance, which also sets agentId and
     * tCounterNames.
     */
    private DeviceHandler() {
    }

    /**
     * Unmarshals a NetworkDevice from an XML file through a 2 MiB buffer. A first attempt reads
     * the raw file; if JAXB rejects it with UnmarshalException, the file is opened again through
     * XMLReaderFilter and parsed a second time, and any failure of that retry propagates to the
     * caller.
     */
    public NetworkDevice loadDeviceFile(String fileName) throws XMLStreamException, IOException, JAXBException {
        NetworkDevice device = null;
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(NetworkDevice.class);
        }
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        try {
            InputStream xmlStream = new FileInputStream(fileName);
            InputStream bufStream = new BufferedInputStream(xmlStream, 2 * 1024 * 1024);
            device = (NetworkDevice) unmarshaller.unmarshal(bufStream);
            bufStream.close();
            xmlStream.close();
            bufStream = null;
            xmlStream = null;
        } catch (UnmarshalException ex) {
            // A fresh stream is needed because the first one was partly consumed; the filter wraps
            // the file stream beneath the buffer, so the buffer sees filtered bytes.
            InputStream xmlStream = new XMLReaderFilter(new FileInputStream(fileName));
            InputStream bufStream = new BufferedInputStream(xmlStream, 2 * 1024 * 1024);
            device = (NetworkDevice) unmarshaller.unmarshal(bufStream);
            bufStream.close();
            xmlStream.close();
            bufStream = null;
            xmlStream = null;
        }
        unmarshaller = null;
        return device;
    }

    /**
     * Marshals the device to fileName, replacing any existing file. Bytes pass through
     * XMLWriterFilter, then a 2 MiB buffer, then the file stream, so the filter sees the raw JAXB
     * output before it reaches disk.
     */
    public void saveDeviceFile(NetworkDevice device, String fileName) throws XMLStreamException, IOException, JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(NetworkDevice.class);
        }
        Marshaller marshaller = jaxbContext.createMarshaller();
        OutputStream outStream = new FileOutputStream(fileName);
        OutputStream xmlStream = new BufferedOutputStream(outStream, 2 * 1024 * 1024);
        OutputStream writer = new XMLWriterFilter(xmlStream);
        marshaller.marshal(device, writer);
        // The filter is flushed first and then the buffer, so everything the filter holds reaches
        // the file before the buffer and file stream are closed; the filter itself is closed last.
        writer.flush();
        xmlStream.flush();
        xmlStream.close();
        outStream.close();
        outStream = null;
        writer.close();
        marshaller = null;
        writer = null;
        xmlStream = null;
    }

    /**
     * Drops the SNMP core reference when the handler is finalized; the core itself comes from
     * SnmpCore.getInstance and is not closed here.
     */
    @Override
    protected void finalize() throws Throwable {
        if (snmpCore != null) {
            snmpCore = null;
        }
    }

    /**
     * Stamps the current time; the list and contract getters call it, so lastAccess tracks the
     * latest read of cached data rather than of the store.
     */
    public void updateLastAccess() {
        lastAccess = new Timestamp(new Date().getTime());
    }

    /**
     * The only way to create a handler. It sets agentId and an empty TCounterList and loads
     * nothing; call initData, or rely on the lazy getters, before reading data. reasignParts reads
     * the device list fields directly and so needs them loaded.
     */
    public static DeviceHandler getNewInstance(String agentId) throws Exception {
        DeviceHandler instance = new DeviceHandler();
        instance.agentId = agentId;
        instance.tCounterNames = new TCounterList(agentId);
        return instance;
    }

    /**
     * Loads the cached data in a fixed order: system contract, supply parts, device groups,
     * counter names, managed devices, unmanaged devices. Each step logs a severe message and
     * throws LoggedException on failure, which stops the remaining steps and leaves dataLoaded
     * false; data loaded by earlier steps stays in place.
     */
    public void initData() throws Exception {
        LogManager.logger.getLog().info(new StringBuilder("Loading device data for agent: ").append(agentId).append(" ...").toString());
        try {
            loadSystemContract();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get System Contract from Database.");
            throw new LoggedException(e);
        }
        try {
            loadSupplyParts();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get SupplyParts from Database.");
            throw new LoggedException(e);
        }
        try {
            loadDeviceGroups();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get DeviceGroups from Database.");
            throw new LoggedException(e);
        }
        try {
            loadTCounterNames();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get TCounterNames from Database.");
            throw new LoggedException(e);
        }
        try {
            loadManagedDevices();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get ManagedDevices from Database.");
            throw new LoggedException(e);
        }
        try {
            loadUnmanagedDevices();
        } catch (Exception e) {
            LogManager.logger.getLog().severe("Unable get unmanaged Devices from Database. ");
            throw new LoggedException(e);
        }
        // Reached only when every load succeeded; lastAccess is stamped so the freshly loaded data
        // counts as just used.
        dataLoaded = true;
        updateLastAccess();
        LogManager.logger.getLog().info(new StringBuilder("--> Finished loading Device data for agent: ").append(agentId).append("!").toString());
    }

    /**
     * Idempotent: the SNMP core is obtained once and later calls do nothing. A failure is logged
     * at severe level and rethrown as LoggedException, leaving snmpCore null.
     */
    public void initSNMPCore() throws Exception {
        if (snmpCore == null) {
            try {
                LogManager.logger.getLog().info("Initializing Snmp4J Engine....");
                snmpCore = SnmpCore.getInstance();
            } catch (Exception e) {
                LogManager.logger.getLog().severe(new StringBuilder("Unable to initialize SnmpEngine. ").append(Branding.agentShortName).append(" will exit now!").toString());
                throw new LoggedException(e);
            }
        }
    }

    /**
     * Finds or creates a device group for a location, persists it, and optionally replaces its IP
     * ranges. A found group is renamed to groupName; a new one takes agentId, the name and the
     * location's contactId and is appended to deviceGroups. The group is persisted on every call,
     * found or new.
     */
    public DeviceGroup createGroupFromLocation(Location location, String groupId, String groupName, String ipRanges) throws Exception {
        // If groupName not given generate one from building, floor, room, division ect.
        if (StringUtils.isNullOrEmpty(groupName)) {
            groupName = location.buildGroupName();
        }

        // Get device Group from groupId or groupname
        DeviceGroup deviceGroup = null;
        // A non-empty groupId wins even when it matches no group; the name lookup is then skipped
        // and a new group is created under groupName.
        if (!StringUtils.isNullOrEmpty(groupId)) {
            deviceGroup = getDeviceGroups().getById(groupId);
        } else if (!StringUtils.isNullOrEmpty(groupName)) {
            deviceGroup = getDeviceGroups().getByNameCI(groupName);
        }

        // Create new Devicegroup if not found
        if (deviceGroup == null) {
            deviceGroup = new DeviceGroup(agentId);
            deviceGroup.agentId = agentId;
            deviceGroup.groupName = groupName;
            deviceGroup.contactId = location.contactId;
            deviceGroups.add(deviceGroup);
        } else {
            deviceGroup.groupName = groupName;
        }

        //Persist group
        AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(deviceGroup);

        // If defined add iprange to group. Only if iprange not already exist in group
        if (!StringUtils.isNullOrEmpty(ipRanges)) {
            // The given list replaces the group's ranges: they are cleared first, so getByRange
            // only filters repeats within the new list. For "A,B,A" the ranges become A and B.
            // Since the list is empty after clearing, the first range is always added and
            // doPersist is true whenever the split yields at least one entry.
            deviceGroup.ipRanges.clear();
            String[] ranges = ipRanges.split(",");
            boolean doPersist = false;
            for (String range : ranges) {
                IpRange ipRange = new IpRange(range);
                ipRange.groupId = deviceGroup.groupId;
                IpRange checkRange = deviceGroup.ipRanges.getByRange(ipRange);
                if (checkRange == null) {
                    deviceGroup.ipRanges.add(ipRange);
                    doPersist = true;
                }
            }
            // Ranges go through the store's persistGroupRanges, separate from the
            // persistDeviceGroup call above, so the group row is written first and the ranges
            // after it.
            if (doPersist)
                AgentManager.getInstance().getStoreHandler(agentId).getStore().persistGroupRanges(deviceGroup);
        }
        return deviceGroup;
    }

    /**
     * Same lookup and creation rules as the four-argument overload, but nothing is persisted, a
     * new group is not added to deviceGroups, and a found group keeps its existing name; the
     * caller decides what to store.
     */
    public DeviceGroup createGroupFromLocation(Location location, String groupId, String groupName) throws Exception {
        // If groupName not given generate one from building, floor, room, division ect.
        if (StringUtils.isNullOrEmpty(groupName)) {
            groupName = location.buildGroupName();
        }

        // Get device Group from groupId or groupname
        DeviceGroup deviceGroup = null;
        if (!StringUtils.isNullOrEmpty(groupId)) {
            deviceGroup = getDeviceGroups().getById(groupId);
        } else if (!StringUtils.isNullOrEmpty(groupName)) {
            deviceGroup = getDeviceGroups().getByNameCI(groupName);
        }
        // Create new Devicegroup if not found
        if (deviceGroup == null) {
            deviceGroup = new DeviceGroup(agentId);
            deviceGroup.agentId = agentId;
            deviceGroup.groupName = groupName;
            deviceGroup.contactId = location.contactId;
        }
        return deviceGroup;
    }

    /**
     * Builds a group for each location under the list's write lock and sorts the list by name once
     * at the end. createGroupFromLocation is called with no id or name, so each location's
     * generated name is matched against existing groups and only unmatched ones become new groups.
     */
    public void createGroupsFromLocations(LocationList locations) throws Exception {
        deviceGroups.getWriteLock();
        try {
            // Loop over all locations
            for (Location location : locations) {
                // Create a DeviceGroup from location
                DeviceGroup deviceGroup = createGroupFromLocation(location, null, null);
                // If a new deviceGroup is returned store it
                if (deviceGroup != null && StringUtils.isNullOrEmpty0(deviceGroup.groupId)) {
                    // Only groups for which isNullOrEmpty0(groupId) holds are added and persisted;
                    // any other returned group is left as it is.
                    deviceGroups.add(deviceGroup);
                    AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(deviceGroup);
                }
            }
            deviceGroups.sortByName();
        } finally {
            deviceGroups.releaseWriteLock();
        }
    }

    /**
     * Detaches the group's managed and unmanaged devices first, setting each groupId to "0" with a
     * fresh timestamp and persisting it, then deletes the group in the store and finally drops it
     * from deviceGroups. If persisting a device throws, the group stays both in the store and in
     * memory.
     */
    public void deleteGroup(DeviceGroup group) throws Exception {
        //Remove group reference from devices
        for (NetworkDevice d : getGroupDevices(group.groupId)) {
            d.groupId = "0";
            d.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(d);
        }
        // Delete group from database
        AgentManager.getInstance().getStoreHandler(agentId).deleteDeviceGroup(group);
        // Remove group from grouplist
        getDeviceGroups().removeById(group.groupId);
    }

    /**
     * Returns a new list with managed devices first, then unmanaged ones; the list is new but the
     * device objects are the cached ones, and either load may run as a side effect.
     */
    public DeviceList getPrintDevices() throws Exception {
        DeviceList res = new DeviceList();
        res.addAll(getManagedDevices());
        res.addAll(getUnmanagedDevices());
        return res;
    }

    /**
     * Same merge as getPrintDevices, restricted to one groupId; used by deleteGroup and
     * getDeviceGroupsWithCounter.
     */
    public DeviceList getGroupDevices(String groupId) throws Exception {
        DeviceList res = new DeviceList();
        res.addAll(getManagedDevices().getByGroupId(groupId));
        res.addAll(getUnmanagedDevices().getByGroupId(groupId));
        return res;
    }

    public DeviceList getManagedDevices() throws Exception {
        return getManagedDevices(true);
    }

    /**
     * With load false and nothing loaded yet this returns null instead of reading the store; the
     * no-argument overload always loads.
     */
    public DeviceList getManagedDevices(boolean load) throws Exception {
        if (managedDevices == null & load) {
            loadManagedDevices();
        }
        updateLastAccess();
        return managedDevices;
    }

    /**
     * Loads the unmanaged list on first use; unlike managed devices there is no variant that skips
     * the load.
     */
    public DeviceList getUnmanagedDevices() throws Exception {
        if (unmanagedDevices == null) {
            loadUnmanagedDevices();
        }
        updateLastAccess();
        return unmanagedDevices;
    }

    /**
     * The three scan-result getters share one rule: if their own list is null,
     * loadScanResult(null) rebuilds all of them from the last saved scan. They are synchronized on
     * the handler, as is loadScanResult.
     */
    public synchronized DeviceList getFoundPrintDevices() {
        if (foundPrintDevices == null) {
            loadScanResult(null);
        }
        updateLastAccess();
        return foundPrintDevices;
    }

    public synchronized void setFoundPrintDevices(DeviceList foundPrintDevices) {
        this.foundPrintDevices = foundPrintDevices;
    }

    public synchronized DeviceList getFoundOtherDevices() {
        if (foundOtherDevices == null) {
            loadScanResult(null);
        }
        updateLastAccess();
        return foundOtherDevices;
    }

    public synchronized void setFoundOtherDevices(DeviceList foundOtherDevices) {
        this.foundOtherDevices = foundOtherDevices;
    }

    /**
     * Can still return null after loading, since loadScanResult sets missingPrintDevices only when
     * NetworkManager has an instance.
     */
    public synchronized DeviceList getMissingPrintDevices() {
        if (missingPrintDevices == null) {
            loadScanResult(null);
        }
        updateLastAccess();
        return missingPrintDevices;
    }

    public synchronized void setMissingPrintDevices(DeviceList missingPrintDevices) {
        this.missingPrintDevices = missingPrintDevices;
    }

    /**
     * Synchronized on the handler, so two threads reaching it with deviceGroups null do not both
     * load the groups.
     */
    public synchronized GroupList getDeviceGroups() throws Exception {
        if (deviceGroups == null) {
            loadDeviceGroups();
        }
        updateLastAccess();
        return deviceGroups;
    }

    /**
     * Returns a new list of the shared group objects a device of this manufacturer may be assigned
     * to. With a non-empty manufacturer only groups whose assignManufacturer equals it ignoring
     * case qualify, e.g. "hp" matches a group set to "HP"; with a null or empty manufacturer only
     * groups without assignManufacturer qualify. A non-empty manufacturer therefore never returns
     * unrestricted groups.
     */
    public synchronized GroupList getDeviceGroups(String manufacturer) throws Exception {
        if (deviceGroups == null) {
            loadDeviceGroups();
        }
        updateLastAccess();
        GroupList deviceGroups = new GroupList();
        for (DeviceGroup group : this.deviceGroups) {
            if ((!StringUtils.isNullOrEmpty(group.assignManufacturer)) && (!StringUtils.isNullOrEmpty(manufacturer))) {
                if (group.assignManufacturer.equalsIgnoreCase(manufacturer)) {
                    deviceGroups.add(group);
                }
            } else if ((StringUtils.isNullOrEmpty(manufacturer)) && (StringUtils.isNullOrEmpty(group.assignManufacturer))) {
                deviceGroups.add(group);
            }
        }
        return deviceGroups;
    }

    /**
     * Recounts noOfDevices on every group on each call, by merging managed and unmanaged devices
     * per group, and returns the cached list itself, so the counts live on the shared group
     * objects.
     */
    public synchronized GroupList getDeviceGroupsWithCounter() throws Exception {
        if (deviceGroups == null) {
            loadDeviceGroups();
        }
        updateLastAccess();
        for (DeviceGroup g : deviceGroups) {
            g.noOfDevices = getGroupDevices(g.groupId).size();
        }
        return deviceGroups;
    }

    public synchronized SupplyPartList getSupplyParts() throws Exception {
        if (supplyParts == null) {
            loadSupplyParts();
        }
        updateLastAccess();
        return supplyParts;
    }

    /**
     * Replaces the managed list with a new one and fills it from the store under its write lock,
     * then applies licenses and copies the two counter flags. Callers holding the old list keep
     * its old contents; getters return the new one.
     */
    public void loadManagedDevices() throws Exception {
        managedDevices = new DeviceList();
        try {
            managedDevices.getWriteLock();
            AgentManager.getInstance().getStoreHandler(agentId).loadManagedDevices(managedDevices);
            AgentManager.getInstance().getLicenseHandler(agentId).applyLicense(managedDevices);
            colorLevelCounterEnabled = managedDevices.isFetchColorLevelCountersEnabled();
            extendedCounterEnabled = managedDevices.isFetchExtendedCountersEnabled();
        } finally {
            managedDevices.releaseWriteLock();
        }
    }

    /**
     * Same replace-and-fill pattern as loadManagedDevices, without licensing or counter flags.
     */
    public void loadUnmanagedDevices() throws Exception {
        unmanagedDevices = new DeviceList();
        try {
            unmanagedDevices.getWriteLock();
            AgentManager.getInstance().getStoreHandler(agentId).loadUnmanagedDevices(unmanagedDevices);
        } finally {
            unmanagedDevices.releaseWriteLock();
        }
    }

    /**
     * Loads groups into a new list and sorts them by name while holding its write lock.
     */
    public void loadDeviceGroups() throws Exception {
        deviceGroups = new GroupList();
        try {
            deviceGroups.getWriteLock();
            AgentManager.getInstance().getStoreHandler(agentId).loadDeviceGroups(deviceGroups);
            deviceGroups.sortByName();
        } finally {
            deviceGroups.releaseWriteLock();
        }
    }

    /**
     * Replaces tCounterNames with a fresh list for this agent, loads it from the store and sorts
     * it by name.
     */
    public void loadTCounterNames() throws Exception {
        tCounterNames = new TCounterList(agentId);
        try {
            tCounterNames.getWriteLock();
            AgentManager.getInstance().getStoreHandler(agentId).loadTCounterNames(tCounterNames);
            tCounterNames.sortByName();
        } finally {
            tCounterNames.releaseWriteLock();
        }
    }

    /**
     * Replaces the supply-part cache that buildSupplyFilterMap, the import and clean methods and
     * the part lookups read.
     */
    public void loadSupplyParts() throws Exception {
        supplyParts = new SupplyPartList();
        try {
            supplyParts.getWriteLock();
            AgentManager.getInstance().getStoreHandler(agentId).loadSupplyParts(supplyParts);
        } finally {
            supplyParts.releaseWriteLock();
        }
    }

    /**
     * Loads the contract stored under keys "0", "0". When none is found a default with mono and
     * color contingent thresholds of 5 is created and persisted at once, so later loads find it.
     */
    public synchronized void loadSystemContract() throws Exception {
        contract = AgentManager.getInstance().getStoreHandler(agentId).getContract("0", "0");
        if (contract == null) {
            contract = new Contract();
            contract.contingentThresholdMono = 5;
            contract.contingentThresholdColor = 5;
            AgentManager.getInstance().getStoreHandler(agentId).persistContract(contract);
        }
    }

    /**
     * Rebuilds the scan-result lists from a saved device list: filename when given, otherwise the
     * last one for this agent. Existing found lists are cleared in place, so callers holding them
     * see the new contents. Returns true on success; on any exception it reports through
     * AgentErrorHandler and returns false, leaving the lists as far as they were filled.
     */
    public synchronized boolean loadScanResult(String filename) {
        try {
            if (foundPrintDevices == null) {
                foundPrintDevices = new DeviceList();
            } else {
                foundPrintDevices.clear();
            }
            if (foundOtherDevices == null) {
                foundOtherDevices = new DeviceList();
            } else {
                foundOtherDevices.clear();
            }
            DeviceList scanlist;
            if (StringUtils.isNullOrEmpty(filename))
                scanlist = DeviceList.loadLastDeviceList(agentId);
            else
                scanlist = DeviceList.loadDeviceList(filename, agentId);
            foundPrintDevices.getWriteLock();
            foundOtherDevices.getWriteLock();
            for (NetworkDevice n : scanlist) {
                // Each scanned device is made its own parent before being sorted into printers and
                // other devices by isPrinter.
                n.setParent(n);
                if (n.isPrinter()) {
                    foundPrintDevices.add(n);
                } else {
                    foundOtherDevices.add(n);
                }
            }
            // missingPrintDevices is only rebuilt when a NetworkManager exists; otherwise the
            // previous list, or null, remains.
            if (NetworkManager.getInstance() != null)
                missingPrintDevices = NetworkManager.getInstance().buildMissingPrintDevices();
            return true;
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        } finally {
            foundPrintDevices.releaseWriteLock();
            foundOtherDevices.releaseWriteLock();
        }
        return false;
    }

    /**
     * Pushes management data to the devices over SNMP, with setManagement set in the update
     * options, and blocks until the updater finishes. The global SNMP lock is held throughout and
     * released in finally only if this thread holds it. Returns false when interrupted; other
     * exceptions propagate.
     */
    public boolean setDeviceData(DeviceList devices, String jobName) throws InterruptedException {
        try {
            SnmpDeviceUpdater snmpUpdater = new SnmpDeviceUpdater(snmpCore);
            LockManager.getInstance().getSnmpLock();
            DeviceUpdateOptions options = new DeviceUpdateOptions();
            options.setManagement = true;
            snmpUpdater.updateDevices(devices, options, jobName);
            snmpUpdater.waitFinished();
        } catch (InterruptedException e) {
            AgentErrorHandler.handleException(e);
            return false;
        } catch (Exception e) {
            throw e;
        } finally {
            if (LockManager.getInstance().snmpLock.isHeldByCurrentThread())
                LockManager.getInstance().snmpLock.unlock();
        }
        return true;
    }

    /**
     * Refreshes device data, routing devices whose deviceType is SCLocalAgent to the local-agent
     * updater and all others to the SNMP updater. Both updaters are started before either is
     * waited for, so the two groups are fetched at the same time. Returns false when interrupted
     * and true otherwise.
     */
    public boolean fetchDeviceData(DeviceList devices, String jobName) throws InterruptedException {
        SnmpDeviceUpdater snmpUpdater = new SnmpDeviceUpdater(snmpCore);
        LocalAgentDeviceUpdater localAgentUpdater = new LocalAgentDeviceUpdater(LocalAgentCore.getInstance(agentId));
        DeviceList snmpDevices = new DeviceList();
        DeviceList localAgentDevices = new DeviceList();
        // The locks are taken inside the try, so the finally releases whichever of them this
        // thread already holds.
        try {
        // The SNMP lock is taken first and the local-agent lock second; the finally block releases
        // them in the reverse order.
        LockManager.getInstance().getSnmpLock();
        LockManager.getInstance().getLocalAgentLock();
        // The caller's list is read-locked only while it is split; the updaters then work on the
        // two private lists.
        devices.getReadLock();
        try {
            for (NetworkDevice device : devices) {
                if (device.deviceType == DeviceTypes.SCLocalAgent.getValue())
                    localAgentDevices.add(device);
                else
                    snmpDevices.add(device);
            }
        } finally {
            devices.releaseReadLock();
        }
        // An empty group is neither started nor waited for, so a list of only local-agent devices
        // never uses the SNMP updater beyond constructing it.
        if (snmpDevices.count() > 0)
            snmpUpdater.updateDevices(snmpDevices, null, jobName);
        if (localAgentDevices.count() > 0)
            localAgentUpdater.updateDevices(localAgentDevices, null, jobName);
            if (snmpDevices.count() > 0)
                snmpUpdater.waitFinished();
            if (localAgentDevices.count() > 0)
                localAgentUpdater.waitFinished();
            // When the system config asks for it, the device status file is rewritten after every
            // fetch; a failure is logged and does not change the return value.
            if (AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().isWriteDeviceStatus()) {
                try {
                    writeDeviceStatus();
                } catch (Exception ex) {
                    AgentErrorHandler.logError("Failed to write Devicestatus file.", null);
                }
            }
        } catch (InterruptedException e) {
            AgentErrorHandler.handleException(e);
            return false;
        } finally {
            if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread())
                LockManager.getInstance().localAgentLock.unlock();
            if (LockManager.getInstance().snmpLock.isHeldByCurrentThread())
                LockManager.getInstance().snmpLock.unlock();
        }
        return true;
    }

    /**
     * Wraps one device in a list so it goes through the same locking and routing as a batch.
     */
    public boolean fetchDeviceData(NetworkDevice device, String jobName) throws InterruptedException {
        DeviceList devices = new DeviceList();
        devices.add(device);
        return fetchDeviceData(devices, jobName);
    }

    /**
     * Persists using the flags the device carries in updateOptions; input and output tray flags
     * are merged into one trays flag because the full overload stores both tray kinds together.
     */
    public void persistFetchedDeviceData(NetworkDevice device) throws SQLException {
        persistFetchedDeviceData(device, device.updateOptions.tonerLevels, device.updateOptions.counters, device.updateOptions.inputtrayLevels | device.updateOptions.outputtrayLevels, device.updateOptions.coverStatus, device.updateOptions.alerts, device.updateOptions.console, device.updateOptions.status);
    }

    /**
     * Holds the list's read lock while each device is persisted in turn, so writers that use the
     * lock wait for the whole pass.
     */
    public void persistFetchedDeviceData(DeviceList devices, boolean tonerLevels, boolean counters, boolean trays, boolean covers, boolean alerts, boolean console, boolean status) throws SQLException, InterruptedException {
        devices.getReadLock();
        try {
            LogHandler.getHandler(LogManager.logger).logSnmp.info("Persisting fetched devices data");
            for (NetworkDevice device : devices) {
                persistFetchedDeviceData(device, tonerLevels, counters, trays, covers, alerts, console, status);
            }
            LogHandler.getHandler(LogManager.logger).logSnmp.info("Finished persisting fetched device data");
        } finally {
            devices.releaseReadLock();
        }
    }

    /**
     * Stores the parts of a fetched device selected by the flags and then runs the follow-up
     * checks. Deleted devices are skipped. Every store call sits in its own try, so one failed
     * table is logged and the rest are still written. After the writes, supply checks run when
     * toner levels were fetched and counter checks when counters were, and the tasks-run file is
     * saved and the disk flushed for each device.
     */
    public void persistFetchedDeviceData(NetworkDevice device, boolean tonerLevels, boolean counters, boolean trays, boolean covers, boolean alerts, boolean console, boolean status) throws SQLException {
        if (device.deleted)
            return;
        // Event state is checked on every call, even when all flags are false, so reachability
        // events are raised without any data being stored.
        checkEvents(device);
        // The device row is persisted with a new timestamp whenever any kind of data was fetched,
        // before the detail tables.
        if (tonerLevels || counters || trays || covers || alerts || console || status) {
            device.updateTimestamp();
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Device.", device);
            }
        }
        if (tonerLevels) {
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistToners(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Toners.", device);
            }
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevels(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Tonerlevels.", device);
            }
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistLastTonerLevels(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Last Tonerlevels.", device);
            }
        }
        if (counters) {
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistCounters(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Counters.", device);
            }
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistLastCounters(device);
            } catch (Exception ex) {
                AgentErrorHandler.logError("Failed to save Last Counter.", device);
            }
        }
        try {
            if (trays) {
                AgentManager.getInstance().getStoreHandler(agentId).persistInputTrays(device);
            }
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Input Trays.", device);
        }
        try {
            if (trays) {
                AgentManager.getInstance().getStoreHandler(agentId).persistOutputTrays(device);
            }
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Output Trays.", device);
        }
        try {
            if (covers) {
                AgentManager.getInstance().getStoreHandler(agentId).persistCovers(device);
            }
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Covers.", device);
        }
        try {
            if (alerts) {
                AgentManager.getInstance().getStoreHandler(agentId).persistAlerts(device, true);
            }
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Alerts.", device);
        }
        try {
            if (console) {
                AgentManager.getInstance().getStoreHandler(agentId).persistConsole(device);
            }
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Console.", device);
        }
        // Supply checks run after the toner rows are stored and work on the in-memory toner, level
        // and change objects; buildTonerChange and buildTonerOrder persist what they create.
        if (tonerLevels) {
            checkSupplies(device);
        }
        if (counters) {
            checkCounters(device);
        }
        // The last-devices-update time is saved to the config path and the disk flushed after each
        // device, so persisting a list of n devices causes n saves.
        try {
            AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().updateLastDevicesUpdate();
            AgentManager.getInstance().getConfigHandler(agentId).getTasksRunned().save(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getConfigPath(), true, true);
            RuntimeUtils.getInstance().flushDisk();
        } catch (Exception ex) {
            ErrorHandler.handleException(ex);
        }
    }

    /**
     * Maintains the deviceNotAccessible bit in device.eventState. A reachable device without the
     * DeviceValidate warning bit gets the bit cleared; a reachable device with it is left
     * unchanged. An unreachable device whose bit is already set returns at once. Otherwise, if
     * lastDeviceStatusUpdate plus the configured not-accessible days lies before now, a
     * not-accessible event is added and the bit set, so the event fires once per outage.
     */
    public void checkEvents(NetworkDevice device) {
        //Device reacable again
        if (device.isReachable && (device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) != TrackingWarningFlags.DeviceValidate.getValue()) {
            device.eventState &= ~FleetEventTypes.deviceNotAccessible.getFlag();
            // Device unreachable
        } else if (device.isReachable == false) {
            // Device not accessible notification already sent?
            if ((device.eventState & FleetEventTypes.deviceNotAccessible.getFlag()) == FleetEventTypes.deviceNotAccessible.getFlag())
                return;
            // Check if lastDeviceStatusUpdate exists
            if (device.printDevice.lastDeviceStatusUpdate != null) {
                // Calulate Device NotAccessible-Timestamp
                Calendar lastUpdate = Calendar.getInstance();
                lastUpdate.setTime(new Date(device.printDevice.lastDeviceStatusUpdate.getTime()));
                // Example: last status update on the 1st with 3 configured days gives the 4th; any
                // check after that moment raises the event. With no lastDeviceStatusUpdate no
                // event is raised.
                lastUpdate.add(Calendar.DAY_OF_YEAR, AgentManager.getInstance().getConfigHandler(agentId).getEventConfig().getNotAccessibleDays());
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                // If NotAccessable Timestamp is older than now send notification
                if (lastUpdate.before(now)) {
                    try {
                        AgentManager.getInstance().getEventHandler(agentId).addDeviceNotAccessible(device, device.printDevice.lastDeviceStatusUpdate);
                        // The bit is set only after the event was added, so a failing event
                        // handler leaves it clear and the next check tries again.
                        device.eventState |= FleetEventTypes.deviceNotAccessible.getFlag();
                    } catch (Exception e) {
                        AgentErrorHandler.handleException(e, device);
                    }
                }
            }
        }
    }

    /**
     * Renders one line per managed device into DeviceStatus.xml under the configured status path,
     * filling template fields from the device and then from its printDevice, while holding the
     * managed list's read lock; the output is opened before the lock and closed after it.
     */
    public void writeDeviceStatus() throws Exception {
        XMLFile status = XMLFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + "/xmlFiles/DeviceStatus.xml", XMLFile.class);
        String path = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceStatusPath() + "/DeviceStatus.xml";
        status.openOut(path);
        getManagedDevices().getReadLock();
        try {
            for (NetworkDevice device : getManagedDevices()) {
                status.fillFieldValues(device, "");
                status.fillFieldValues(device.printDevice, "");
                status.renderLine();
            }
        } finally {
            getManagedDevices().releaseReadLock();
        }
        status.closeOut();
    }

    /**
     * Adds the device as managed; errors from addDevice are reported and do not stop licensing.
     * The license is then applied and checked, and the result of checkLicense is returned, so
     * false means checkLicense rejected the device.
     */
    public boolean addManagedDevice(NetworkDevice device, ScanSettings scanSettings) throws SQLException {
        try {
            addDevice(device, true, scanSettings);
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex, device);
        }
        AgentManager.getInstance().getLicenseHandler(agentId).applyLicense(device);
        if (AgentManager.getInstance().getLicenseHandler(agentId).checkLicense(device))
            return true;
        else
            return false;
    }

    /**
     * Unlike addManagedDevice, errors from addDevice propagate to the caller here.
     */
    public boolean addUnmanagedDevice(NetworkDevice device, ScanSettings scanSettings) throws Exception {
        return addDevice(device, false, scanSettings);
    }

    /**
     * Copies the agent's customer number and company name onto the device in memory only; nothing
     * is persisted.
     */
    public void updateDeviceCustomer(NetworkDevice device) throws Exception {
        Customer c = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
        device.customerNo = c.contactNo;
        device.customerName = c.company;
    }

    /**
     * Stamps the customer on every cached device, managed and unmanaged, without persisting.
     */
    public void updateDevicesCustomer() throws Exception {
        Customer c = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
        for (NetworkDevice device : getManagedDevices()) {
            device.customerNo = c.contactNo;
            device.customerName = c.company;
        }
        for (NetworkDevice device : getUnmanagedDevices()) {
            device.customerNo = c.contactNo;
            device.customerName = c.company;
        }
    }

    /**
     * Registers a newly found device: sets managed, assigns a group as a new device, appends it to
     * the matching list under its write lock and stamps the customer. Then it records deviceAdded
     * and persists the full device. Outside the server site it runs the supply and counter checks
     * and, unless this is a first-time scan, sends a new-device notification when the network
     * config or the scan settings ask for it. A device-added event follows for any non-first-time
     * scan; its failure is only reported. Always returns true.
     */
    private boolean addDevice(NetworkDevice device, boolean managed, ScanSettings scanSettings) throws Exception {
        device.managed = managed;
        // Group assignment runs before the device joins a list and before it is persisted, so the
        // first stored row already carries the group.
        assignDeviceGroup(device, scanSettings, true);
        if (managed) {
            try {
                getManagedDevices().getWriteLock();
                getManagedDevices().add(device);

                Customer c = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
                device.customerNo = c.contactNo;
                device.customerName = c.company;
            } finally {
                getManagedDevices().releaseWriteLock();
            }
        } else {
            try {
                getUnmanagedDevices().getWriteLock();
                getUnmanagedDevices().add(device);

                Customer c = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
                device.customerNo = c.contactNo;
                device.customerName = c.company;
            } finally {
                getUnmanagedDevices().releaseWriteLock();
            }
        }

        device.deviceAdded = new Timestamp(new Date().getTime());
        AgentManager.getInstance().getStoreHandler(agentId).persistDeviceFull(device);
        if (!AgentManager.getInstance().isServerSite()) {
            checkSupplies(device);
            checkCounters(device);
            if ((AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig().isNotifyNewDevices() || scanSettings.notifyNewDevices) && scanSettings.firstTime == false)
                AgentManager.getInstance().getNotificationHandler(agentId).notifyNewDevice(device);
        }
        try {
            if (scanSettings.firstTime == false)
                AgentManager.getInstance().getEventHandler(agentId).addDeviceAdded(device);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
        }
        return true;
    }

    /**
     * Runs the supply checks for one device, each in its own try so a failure in one does not skip
     * the next. Initial toner changes are built for every device; change, order and change-request
     * checks only for managed ones. The change check runs before the order check, so a supply
     * recorded as changed in this pass has isTonerOrdered cleared before ordering is considered.
     */
    public void checkSupplies(NetworkDevice device) {
        try {
            buildInitialTonerChanges(device);
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex, device);
        }

        if (device.managed == false)
            return;

        try {
            checkForTonerChange(device);
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex, device);
        }
        try {
            checkForTonerOrder(device);
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex, device);
        }
        try {
            checkForTonerChangeRequest(device);
        } catch (Exception ex) {
            AgentErrorHandler.handleException(ex, device);
        }
    }

    /**
     * Contingent checks run only for managed devices and only outside the server site; errors are
     * reported, not thrown.
     */
    public void checkCounters(NetworkDevice device) {
        if (device.managed == false)
            return;
        if (!AgentManager.getInstance().isServerSite()) {
            try {
                AgentManager.getInstance().getNotificationHandler(agentId).checkDeviceContingent(device);
            } catch (Exception ex) {
                AgentErrorHandler.handleException(ex, device);
            }
        }
    }

    /**
     * Moves every managed device whose manufacturer equals the given one, ignoring case, into the
     * group. The list read lock is held for the whole pass and each device's write lock while its
     * groupId and timestamp change; persisting happens after the device lock is released.
     */
    public void assignGroupByManufacturer(DeviceGroup group, String manufacturer) throws Exception {
        try {
            getManagedDevices().getReadLock();
            for (NetworkDevice device : getManagedDevices()) {
                if ((device.manufacturer != null) && device.manufacturer.equalsIgnoreCase(manufacturer)) {
                    try {
                        device.getWriteLock();
                        device.groupId = group.groupId;
                        device.updateTimestamp();
                    } finally {
                        device.releaseWriteLock();
                    }
                    AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
                }
            }
        } finally {
            getManagedDevices().releaseReadLock();
        }
    }

    /**
     * Decides a device's group from the scan settings and the groups' auto-assign rules. A target
     * id is chosen first: newDevicesGroup for a new device when assignNewToGroup is set (forced),
     * the same group for an existing device already in it, or scanSettings.deviceGroupId. A usable
     * target is applied directly; otherwise auto-assignment tries manufacturer groups, then
     * unrestricted groups by IP range. In every branch, if the device's current group has
     * allowReAssign false, the device moves only when its groupId is "0".
     */
    public void assignDeviceGroup(NetworkDevice device, ScanSettings scanSettings, boolean isNew) throws Exception {
        String deviceGroupId = "0";
        boolean forceAssign = false;

        Logger logScan = null;
        if (!AgentManager.getInstance().isServerSite()) {
            logScan = LogHandler.getHandler(LogManager.logger).logScan;
        } else {
            logScan = LogManager.logger.getLog();
        }

        // An empty newDevicesGroup is normalised to "0" on the caller's settings object, so the
        // change outlives this call.
        if (StringUtils.isNullOrEmpty(scanSettings.newDevicesGroup))
            scanSettings.newDevicesGroup = "0";

        if ((scanSettings.assignNewToGroup) && isNew) {
            deviceGroupId = scanSettings.newDevicesGroup;
            forceAssign = true;
        } else if ((scanSettings.assignNewToGroup) && (!isNew)) {
            // For an existing device the target becomes newDevicesGroup only if the device is
            // already there; any other group leaves the target "" so the auto-assign branch below
            // runs. A device with an empty groupId keeps the target "0".
            if (!StringUtils.isNullOrEmpty(device.groupId)) {
                if (device.groupId.equals(scanSettings.newDevicesGroup)) {
                    deviceGroupId = scanSettings.newDevicesGroup;
                } else {
                    deviceGroupId = "";
                }
            }
        } else if (!StringUtils.isNullOrEmpty0(scanSettings.deviceGroupId)) {
            deviceGroupId = scanSettings.deviceGroupId;
        }

        // Allow reassign Device to groups
        DeviceGroup groupDevice = this.getDeviceGroups().getById(device.groupId);
        // The device's current group decides whether it may be moved; a device whose groupId
        // matches no group may always be moved.
        boolean allowReAssign = true;
        if (groupDevice != null)
            allowReAssign = groupDevice.allowReAssign;
        else
            allowReAssign = true;

        if (!StringUtils.isNullOrEmpty0(deviceGroupId)) {
            DeviceGroup group = getDeviceGroups().getById(deviceGroupId);
            if (group != null) {
                // Without force, an explicit target applies only to groups with autoAssign set.
                if ((group.autoAssign) || (forceAssign)) {
                    if (!device.groupId.equals(group.groupId)) {
                        // A manufacturer-bound target rejects devices of other makes by returning
                        // early; a null manufacturer is first set to "" on the device itself, so
                        // it never matches a bound group.
                        if (!StringUtils.isNullOrEmpty(group.assignManufacturer)) {
                            if (device.manufacturer == null)
                                device.manufacturer = "";
                            if (!group.assignManufacturer.equalsIgnoreCase(device.manufacturer)) {
                                return;
                            }
                        }
                        if (allowReAssign) {
                            device.groupId = group.groupId;
                        } else if ((!allowReAssign) && (device.groupId.equals("0"))) {
                            device.groupId = group.groupId;
                        }

                        if (logScan != null)
                            logScan.info(String.format(ThreadLocalizer.getRestLocalizer().assignGroup, device.name, device.ipAddress, device.manufacturer, device.model, group.groupName));
                    }
                }
            } else {
                // An id that names no group only logs a warning; the device keeps its current
                // group.
                if (logScan != null)
                    logScan.warning(String.format("Invalid Device GroupId: %s specified for Printdevice: %s Model: %s - %s.", deviceGroupId, device.hostName, device.manufacturer, device.model));
            }
        } else {
            // When new devices are to be collected in group "0", the device is put into "0"
            // directly and no auto-assignment happens.
            if ((deviceGroupId.equals("0")) && (scanSettings.assignNewToGroup) && (scanSettings.newDevicesGroup.equals("0"))) {
                device.groupId = deviceGroupId;
            } else {
                // The group list stays read-locked for both auto-assign passes.
                getDeviceGroups().getReadLock();
                try {
                    DeviceGroup manufacturerGroup = null;
                    if (device.manufacturer == null)
                        device.manufacturer = "";
                    // we have manufacturer match, only these groups are checked for manufacturer or iprange
                    outer:
                    for (DeviceGroup group : getDeviceGroups(device.manufacturer)) {
                        // First pass over groups bound to the device's manufacturer, autoAssign
                        // only. A group with ranges qualifies when one range contains the device
                        // IP, and the scan moves on to later groups, so a later match replaces an
                        // earlier one; a group without ranges qualifies by manufacturer alone and
                        // ends the scan. With an empty manufacturer this pass sees only unbound
                        // groups, and an unbound group without ranges matches because both names
                        // are empty.
                        if (group.autoAssign) {
                            // Normalises the shared group object in place, not a copy.
                            if (group.assignManufacturer == null)
                                group.assignManufacturer = "";
                            if (group.ipRanges.size() > 0) {
                                for (IpRange range : group.ipRanges) {
                                    if (range.isInRange(device.ipAddress)) {
                                        manufacturerGroup = group;
                                        continue outer;
                                    }
                                }
                            } else if (group.assignManufacturer.equalsIgnoreCase(device.manufacturer)) {
                                manufacturerGroup = group;
                                break outer;
                            }
                        }
                    }
                    if ((manufacturerGroup != null) && (!device.groupId.equals(manufacturerGroup.groupId))) {
                        if (allowReAssign) {
                            device.groupId = manufacturerGroup.groupId;
                        } else if ((!allowReAssign) && (device.groupId.equals("0"))) {
                            device.groupId = manufacturerGroup.groupId;
                        }
                        if (logScan != null)
                            logScan.info(String.format(ThreadLocalizer.getRestLocalizer().assignGroup, device.name, device.ipAddress, device.manufacturer, device.model, manufacturerGroup.groupName));
                    }
                    // no manufacturer group found, all groups without assignedmanufacturer are checked now ONLY for iprange
                    if (manufacturerGroup == null) {
                        // Fallback when no manufacturer group qualified: unbound autoAssign groups
                        // are tried by IP range only. Every containing range reassigns, so with
                        // allowReAssign the last matching group in list order wins, while without
                        // it only a device still in "0" moves, to the first match.
                        for (DeviceGroup group : getDeviceGroups("")) {
                            if (group.autoAssign) {
                                for (IpRange range : group.ipRanges) {
                                    if (range.isInRange(device.ipAddress)) {
                                        if (!device.groupId.equals(group.groupId)) {
                                            if (allowReAssign) {
                                                device.groupId = group.groupId;
                                            } else if ((!allowReAssign) && (device.groupId.equals("0"))) {
                                                device.groupId = group.groupId;
                                            }
                                            if (logScan != null)
                                                logScan.info(String.format(ThreadLocalizer.getRestLocalizer().assignGroup, device.name, device.ipAddress, device.manufacturer, device.model, group.groupName));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    getDeviceGroups().releaseReadLock();
                }
            }
        }
    }

    /**
     * Reports whether a scanned device is to be treated as managed: true for a device unknown by
     * MAC and, when it has print data, by serial number; otherwise the stored device's managed
     * flag. Lookups run MAC in managed, MAC in unmanaged, then serial in managed and unmanaged.
     */
    public boolean checkManaged(NetworkDevice device) throws Exception {
        NetworkDevice existingDevice = getManagedDevices().getByMac(device.macAddress);
        if (existingDevice == null)
            existingDevice = getUnmanagedDevices().getByMac(device.macAddress);
        if ((device.printDevice != null) && (existingDevice == null)) {
            existingDevice = getManagedDevices().getBySerialNo(device.printDevice.serialNo);
            if (existingDevice == null)
                existingDevice = getUnmanagedDevices().getBySerialNo(device.printDevice.serialNo);
        }

        if (existingDevice == null)
            return true;

        return existingDevice.managed;
    }

    /**
     * Merges one scanned device into the cache and returns a code: 5 when it has no MAC outside
     * manual scan mode, 1 when added as managed and licensed, 3 when added as managed but
     * checkLicense fails, 2 when added as unmanaged, 4 when it matches a known device, and 6 when
     * adding or refreshing throws. Matching uses MAC first and serial number second.
     */
    public int handleFoundDevice(NetworkDevice device, boolean addManaged, ScanSettings scanSettings) throws Exception {
        int result = 0;
        boolean foundBySerial = false;
        if (StringUtils.isNullOrEmpty(device.macAddress) && scanSettings.scanMode != ScanModes.manual.getValue())
            return 5;

        NetworkDevice existingDevice = getManagedDevices().getByMac(device.macAddress);
        if (existingDevice == null)
            existingDevice = getUnmanagedDevices().getByMac(device.macAddress);
        if ((device.printDevice != null) && (existingDevice == null)) {
            existingDevice = getManagedDevices().getBySerialNo(device.printDevice.serialNo);
            if (existingDevice == null)
                existingDevice = getUnmanagedDevices().getBySerialNo(device.printDevice.serialNo);
            if (existingDevice != null)
                foundBySerial = true;
        }

        if (existingDevice == null) {
            try {
                if (addManaged) {
                    if (addManagedDevice(device, scanSettings))
                        result = 1;
                    else
                        result = 3;
                } else {
                    // result is set before the call, so an exception thrown by addUnmanagedDevice
                    // overwrites it with 6.
                    result = 2;
                    addUnmanagedDevice(device, scanSettings);
                }
            } catch (Exception ex) {
                AgentErrorHandler.handleException(ex, existingDevice);
                result = 6;
            }
        } else {
            try {
                result = 4;
                // Only a managed device that uses and holds a license is refreshed from the scan,
                // regrouped as an existing device, persisted and checked; others still return 4
                // without changes.
                if ((existingDevice.managed && existingDevice.useLicense)
                        && (existingDevice.hasLicense)) {
                    existingDevice.updateScannedData(device);
                    // A serial-number match means the MAC lookup missed, so the stored MAC is
                    // replaced by the scanned one and the next scan can match by MAC.
                    if (foundBySerial)
                        existingDevice.macAddress = device.macAddress;
                    existingDevice.updateTimestamp();
                    assignDeviceGroup(existingDevice, scanSettings, false);
                    AgentManager.getInstance().getStoreHandler(agentId).persistDeviceFull(existingDevice);
                    checkSupplies(existingDevice);
                    checkCounters(existingDevice);
                }
                // The scanned object is given the stored identity, license state, toners and
                // counters, so callers that keep working with it see the known device;
                // device.printDevice must be non-null here.
                device.managed = existingDevice.managed;
                device.useLicense = existingDevice.useLicense;
                device.hasLicense = existingDevice.hasLicense;
                device.updateDeviceId(existingDevice.deviceId);
                device.printDevice.toners = existingDevice.printDevice.toners;
                device.printDevice.counters = existingDevice.printDevice.counters;
            } catch (Exception ex) {
                AgentErrorHandler.handleException(ex, existingDevice);
                result = 6;
            }
        }
        return result;
    }

    /**
     * Applies a user-edited copy of a device to the cached device with the same id and returns it,
     * or null when no such device exists. Encodings always come from the cached device. A changed
     * managed flag moves the device between the lists and applies or removes its license; a
     * changed useLicense flag applies or removes the license and clears or sets the
     * licenseDeactivated warning bit. Nothing is persisted here.
     */
    public NetworkDevice updateDeviceBean(NetworkDevice device, String userLogin) throws IllegalAccessException, NoSuchFieldException, Exception {
        NetworkDevice target = getDeviceById(device.deviceId);
        if (target != null) {
            boolean managedState = target.managed;
            boolean useState = target.useLicense;

            device.printDevice.encoding = target.printDevice.encoding;
            device.printDevice.consoleEncoding = target.printDevice.consoleEncoding;

            if (target.manufacturer == null)
                target.manufacturer = "";
            if (device.manufacturer == null)
                device.manufacturer = "";
            if (target.model == null)
                target.model = "";
            if (device.model == null)
                device.model = "";

            // A manufacturer that differs from the cached one, ignoring case, is kept as
            // cmanufacturer; the value "-" instead clears cmanufacturer and restores the cached
            // manufacturer. Example: cached "HP", edited "-" gives manufacturer "HP" and
            // cmanufacturer "". Model follows the same rule with cmodel.
            if (!target.manufacturer.equalsIgnoreCase(device.manufacturer)) {
                if (device.manufacturer.equals("-")) {
                    device.cmanufacturer = "";
                    device.manufacturer = target.manufacturer;
                } else
                    device.cmanufacturer = device.manufacturer;
            }
            if (!target.model.equalsIgnoreCase(device.model)) {
                if (device.model.equals("-")) {
                    device.cmodel = "";
                    device.model = target.model;
                } else
                    device.cmodel = device.model;
            }

            // The edits are copied only after the normalisation above; managedState and useState
            // were read before, so the checks below compare against the old values.
            target.cloneFrom(device);

            if (managedState != device.managed) {
                // Remove from managed
                if (managedState == true) {
                    getManagedDevices().removeById(target);
                    getUnmanagedDevices().add(target);
                    // A device moved to unmanaged is marked unreachable as well as losing its
                    // license.
                    target.isReachable = false;
                    AgentManager.getInstance().getLicenseHandler(agentId).removeLicense(target);
                    LogManager.logger.getLog().info(new StringBuilder("Device with ip: ").append(device.ipAddress).append(" set to unmanaged state by user: ").append(userLogin).toString());
                } else {
                    getUnmanagedDevices().removeById(target);
                    getManagedDevices().add(target);
                    AgentManager.getInstance().getLicenseHandler(agentId).applyLicense(target);
                    LogManager.logger.getLog().info(new StringBuilder("Device with ip: ").append(device.ipAddress).append(" set to managed state by user: ").append(userLogin).toString());
                }
            }
            if (useState != device.useLicense) {
                if (useState == true) {
                    AgentManager.getInstance().getLicenseHandler(agentId).removeLicense(target);
                    target.trackingWarningFlags |= TrackingWarningFlags.licenseDeactivated.getValue();
                    target.isReachable = false;
                } else {
                    AgentManager.getInstance().getLicenseHandler(agentId).applyLicense(target);
                    target.trackingWarningFlags &= ~TrackingWarningFlags.licenseDeactivated.getValue();
                }
            }
        }
        return target;
    }

    /**
     * Writes edited contact, location, inventory number, operator and hostname back to the printer
     * over SNMP and returns the collected error messages, "" when nothing failed or nothing was
     * done. It does nothing on the server site, when data update is disabled, for unmanaged
     * devices and for devices that are not NetworkPrinter, and returns "" when the id is unknown.
     */
    public String updateSnmpData(NetworkDevice device) throws Exception {
        if (AgentManager.getInstance().isServerSite())
            return "";

        if (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAllowDataUpdate() == false)
            return "";

        if (device.managed == false)
            return "";

        if (device.deviceType != DeviceTypes.NetworkPrinter.getValue())
            return "";
        NetworkDevice target = getDeviceById(device.deviceId);
        if (target != null) {
            String resultText = "";
            SnmpRequest request = null;
            boolean success = true;
            boolean force = false;
            boolean setHostname = false;
            boolean setContact = false;
            boolean setLocation = false;
            boolean setInventory = false;
            boolean setOperator = false;
            device.printDevice.encoding = target.printDevice.encoding;
            device.printDevice.consoleEncoding = target.printDevice.consoleEncoding;

            try {
                // A pendingSet bit left from an earlier attempt forces every field to be written
                // again, changed or not.
                if ((device.trackingWarningFlags & (TrackingWarningFlags.pendingSet.getValue())) > 0)
                    force = true;

                // Each field is sent only when the edited value differs from the cached one or the
                // set is forced; the hostname additionally needs isAllowHostnameSet, otherwise
                // setHostname stays false.
                if ((!target.name.equals(device.name)) || (force))
                    setHostname = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAllowHostnameSet();
                if ((!target.contact.equals(device.contact)) || (force))
                    setContact = true;
                if ((!target.location.equals(device.location)) || (force))
                    setLocation = true;
                if ((!target.printDevice.inventoryNo.equals(device.printDevice.inventoryNo)) || (force))
                    setInventory = true;
                if ((!target.printDevice.operator.equals(device.printDevice.operator)) || (force))
                    setOperator = true;

                if ((setContact) || (setLocation) || (setInventory) || (setOperator) || (setHostname)) {
                    // pendingSet is raised on the cached device before any write, so an attempt
                    // that fails leaves it set and the next call forces all fields.
                    target.trackingWarningFlags |= TrackingWarningFlags.pendingSet.getValue();
                    request = snmpCore.getNewValidatedRequest(device, device.getSnmpSetting());
                    // With no validated request nothing is sent and success stays true, so the
                    // finally block clears pendingSet on device.
                    if (request != null) {
                        snmpCore.getPrintDeviceEncoding(device, request);
                        if (setContact) {
                            try {
                                snmpCore.setSNMPContact(device, request);
                            } catch (SnmpException ex) {
                                // An ignorable SNMP error clears pendingSet on device and leaves
                                // success true; any other SNMP error sets success false. Both add
                                // the message to resultText and are reported, and the remaining
                                // fields are still attempted.
                                if (ex.getIgnore()) {
                                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                                } else {
                                    success = false;
                                }
                                resultText += ex.getLocalizedMessage();
                                AgentErrorHandler.handleException(ex, device);
                            }
                        }
                        if (setLocation) {
                            try {
                                snmpCore.setSNMPLocation(device, request);
                            } catch (SnmpException ex) {
                                if (ex.getIgnore()) {
                                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                                } else {
                                    success = false;
                                }
                                resultText += ex.getLocalizedMessage();
                                AgentErrorHandler.handleException(ex, device);
                            }
                        }
                        if (setInventory) {
                            try {
                                snmpCore.setSNMPInventory(device, request);
                            } catch (SnmpException ex) {
                                if (ex.getIgnore()) {
                                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                                } else {
                                    success = false;
                                }
                                resultText += ex.getLocalizedMessage();
                                AgentErrorHandler.handleException(ex, device);

                            }
                        }
                        if (setOperator) {
                            try {
                                snmpCore.setSNMPOperator(device, request);
                            } catch (SnmpException ex) {
                                if (ex.getIgnore()) {
                                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                                } else {
                                    success = false;
                                }
                                resultText += ex.getLocalizedMessage();
                                AgentErrorHandler.handleException(ex, device);

                            }
                        }
                        if (setHostname) {
                            try {
                                snmpCore.setSNMPHostname(device, request);
                            } catch (SnmpException ex) {
                                if (ex.getIgnore()) {
                                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                                } else {
                                    success = false;
                                }
                                resultText += ex.getLocalizedMessage();
                                AgentErrorHandler.handleException(ex, device);

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other exception ends the method with the messages collected so far; success
                // is false, so the finally block leaves pendingSet set.
                success = false;
                return resultText;
            } finally {
                // The session is closed in every case, including the early return.
                if (request != null)
                    request.closeSession();
                // On success pendingSet is cleared on device, the object passed in.
                if (success) {
                    device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
                }
            }
            return resultText;
        }
        return "";
    }

    /**
     * Looks in managed devices first, then unmanaged; deviceId must be non-null because it is
     * trimmed. getDeviceByServiceId, getDeviceBySerialNo and getDeviceByContractNo follow the same
     * order and rule.
     */
    public NetworkDevice getDeviceById(String deviceId) throws Exception {
        NetworkDevice device = getManagedDevices().getById(deviceId.trim());
        if (device == null)
            device = getUnmanagedDevices().getById(deviceId.trim());
        return device;
    }

    public NetworkDevice getDeviceByServiceId(String serviceId) throws Exception {
        NetworkDevice device = getManagedDevices().getByServiceId(serviceId.trim());
        if (device == null)
            device = getUnmanagedDevices().getByServiceId(serviceId.trim());
        return device;
    }

    public NetworkDevice getDeviceBySerialNo(String serialNo) throws Exception {
        NetworkDevice device = getManagedDevices().getBySerialNo(serialNo.trim());
        if (device == null)
            device = getUnmanagedDevices().getBySerialNo(serialNo.trim());
        return device;
    }

    /**
     * This order checks MAC and serial number in managed devices before looking at unmanaged ones,
     * so a managed serial match wins over an unmanaged MAC match; device.printDevice must be
     * non-null.
     */
    public NetworkDevice getDeviceByDeviceObject(NetworkDevice device) throws Exception {
        NetworkDevice found = getManagedDevices().getByMac(device.macAddress);
        if (found == null)
            found = getManagedDevices().getBySerialNo(device.printDevice.serialNo);
        if (found == null)
            found = getUnmanagedDevices().getByMac(device.macAddress);
        if (found == null)
            found = getUnmanagedDevices().getBySerialNo(device.printDevice.serialNo);
        return found;
    }

    /**
     * No trimming here, unlike the other lookups; mac is passed as given.
     */
    public NetworkDevice getDeviceByMac(String mac) throws Exception {
        NetworkDevice device = getManagedDevices().getByMac(mac);
        if (device == null)
            device = getUnmanagedDevices().getByMac(mac);
        return device;
    }

    public NetworkDevice getDeviceByContractNo(String contractNo) throws Exception {
        NetworkDevice device = getManagedDevices().getByContractNo(contractNo.trim());
        if (device == null)
            device = getUnmanagedDevices().getByContractNo(contractNo.trim());
        return device;
    }

    /**
     * Errors while loading groups are reported and turned into null, the same result as an unknown
     * id.
     */
    public DeviceGroup getGroupById(String groupId) {
        try {
            return getDeviceGroups().getById(groupId);
        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        }
        return null;
    }

    /**
     * Builds orders for managed devices whose supplies report a low level and have no open order.
     * The device write lock is held across all toners, and each toner's write lock while it is
     * checked. When ordering is disabled for the device a warning is logged instead, on every call
     * while the condition holds. The device is persisted at the end even when nothing was ordered.
     */
    public void checkForTonerOrder(NetworkDevice device) throws Exception {
        if (device.managed == false)
            return;

        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        try {
            for (Toner toner : device.printDevice.toners) {
                try {
                    toner.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    if ((toner.isTonerLevelLow == true) && (toner.isTonerOrdered == false) && (device.isDoSuppliesOrdering())) {
                        buildTonerOrder(device, toner, false, false);
                        // The toner is persisted even when buildTonerOrder suppressed the order
                        // and returned null, so its suppression flags are stored.
                        AgentManager.getInstance().getStoreHandler(agentId).persistToner(device, toner);
                    } else if ((toner.isTonerLevelLow == true) && (toner.isTonerOrdered == false) && (device.isDoSuppliesOrdering() == false)) {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning(new StringBuilder("Supply ordering disabled for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
                    }
                } finally {
                    toner.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                }
            }
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
        } finally {
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * Pack-order variant: a toner qualifies when checkTonerPackLevelLow accepts its latest level,
     * and each order built is appended to the caller's list. Orders are built with packOrder true,
     * which skips the plausibility test in buildTonerOrder.
     */
    public void checkForTonerPackOrder(NetworkDevice device, List<TonerOrder> orders) throws Exception {
        if (device.managed == false)
            return;

        device.getWriteLock(LogHandler.getHandler(LogManager.logger).getLog());
        try {
            for (Toner toner : device.printDevice.toners) {
                try {
                    toner.getWriteLock(LogHandler.getHandler(LogManager.logger).getLog());
                    if ((toner.checkTonerPackLevelLow(toner.tonerLevels.getMaxLevel()) == true) && (toner.isTonerOrdered == false) && (device.isDoSuppliesOrdering())) {
                        TonerOrder order = buildTonerOrder(device, toner, false, true);
                        AgentManager.getInstance().getStoreHandler(agentId).persistToner(device, toner);
                        if (order != null) {
                            orders.add(order);
                        }
                    } else if ((toner.checkTonerPackLevelLow(toner.tonerLevels.getMaxLevel()) == true) && (toner.isTonerOrdered == false) && (device.isDoSuppliesOrdering() == false)) {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning(new StringBuilder("Supply ordering disabled for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
                    }
                } finally {
                    toner.releaseWriteLock(LogHandler.getHandler(LogManager.logger).getLog());
                }
            }
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
        } finally {
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).getLog());
        }
    }

    /**
     * Records a change for each supply of a managed device that is flagged as changed and not low.
     * buildTonerChange may suppress it, in which case isTonerChanged stays true and the same toner
     * is tried again on the next check.
     */
    public void checkForTonerChange(NetworkDevice device) throws Exception {
        if (device.managed == false)
            return;

        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        try {
            for (Toner toner : device.printDevice.toners) {
                try {
                    toner.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    if ((toner.isTonerLevelLow == false) && (toner.isTonerChanged == true)) {
                        buildTonerChange(device, toner, false);
                        AgentManager.getInstance().getStoreHandler(agentId).persistToner(device, toner);
                    }
                } finally {
                    toner.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                }
            }
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
        } finally {
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * Builds change requests only when the device enables them and is managed. A toner qualifies
     * when its level is empty and no request is open, or when forceChangeRequest is set;
     * buildTonerChangeRequest persists the request and the toner, so the device itself is not
     * persisted here.
     */
    public void checkForTonerChangeRequest(NetworkDevice device) throws Exception {
        if (!device.isDoSuppliesChangeRequests())
            return;

        if (device.managed == false)
            return;

        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        try {
            for (Toner toner : device.printDevice.toners) {
                try {
                    toner.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    if (((toner.isTonerLevelEmpty) && (toner.isTonerChangeRequested == false)) || toner.forceChangeRequest) {
                        buildTonerChangeRequest(device, toner);
                    }
                } finally {
                    toner.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                }
            }
        } finally {
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * Makes sure each supply with at least one level has an open TonerChange, built from its
     * latest level and the device's highest counter; new ones go into both tonerChanges and
     * tonerChangesCalcBase. Skipped for devices whose id is isNullOrEmpty0 and for devices that do
     * not fetch toner levels. Runs for unmanaged devices too.
     */
    public void buildInitialTonerChanges(NetworkDevice device) throws Exception {
        boolean created = false;
        if (StringUtils.isNullOrEmpty0(device.deviceId))
            return;

        if (!device.isFetchTonerLevels())
            return;

        for (Toner toner : device.printDevice.toners) {
            TonerLevel level = toner.tonerLevels.getMaxLevel();
            TonerChange maxUnChanged = toner.tonerChanges.getMaxUnChanged();
            if ((level != null) && (maxUnChanged == null)) {
                PrintCounter counter = device.printDevice.counters.getMaxCounter();
                TonerChange insert = new TonerChange(device, toner, level, counter);
                toner.tonerChanges.add(insert);
                toner.tonerChangesCalcBase.add(insert);
                created = true;
            } else {
                // An existing open change with changeLevelId 0 also triggers the save, so one held
                // without a level id is written again.
                if ((maxUnChanged != null) && (maxUnChanged.changeLevelId == 0)) {
                    created = true;
                }
            }
        }
        if (created)
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerChanges(device);
    }

    /**
     * Closes the open TonerChange of a supply and opens a new one, unless the click-count
     * plausibility test rejects the change. The test runs only when a previous completed change
     * and a current counter exist, the SNMP config enables it, the call is not forced, and neither
     * life count equals -99999. On rejection the supply is marked change-suppressed and the method
     * returns without recording anything.
     */
    public void buildTonerChange(NetworkDevice device, Toner toner, boolean forced) throws Exception {
        if (StringUtils.isNullOrEmpty0(device.deviceId))
            return;
        PrintCounter curCounter = device.printDevice.counters.getMaxCounter();
        TonerChange lastChange = toner.tonerChanges.getMaxChanged();
        TonerChange lastInsert = toner.tonerChanges.getMaxUnChanged();
        TonerLevel lastLevel = toner.lastLevel;
        if ((lastChange != null) && (curCounter != null) && (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isCheckChangePlausi()) && (!forced)) {
            if ((lastChange.changeLifecount != -99999L) && (curCounter.lifeCount != -99999L)) {
                SupplyPart part = toner.getPart();
                // Base level of the part-reach rule: 100 without an open change; with one, 100 +
                // insertLevel for a getsFilled toner and 200 - insertLevel otherwise. Example: an
                // open change inserted at 20 on a non-filled toner gives 180.
                int baseLevel = 100;
                if (lastInsert != null) {
                    if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
                        baseLevel = 100 + lastInsert.insertLevel;
                    } else {
                        baseLevel = 200 - lastInsert.insertLevel;
                    }
                }
                // Default minimum from the config, replaced by a part-based minimum when the part
                // has a positive page reach, e.g. reach 9000 with base 180 gives (9000 / 180) * 45
                // = 2250. A reach of -1 keeps the default; any other non-positive reach uses the
                // last level's maximum instead when it exceeds 100 and the unit is sheets or
                // impressions.
                long minClicks = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getLevelMinus3MinPages();
                boolean hasPartClicks = false;
                if (part != null) {
                    if (part.supplyPagesReach > 0) {
                        minClicks = (part.supplyPagesReach / baseLevel) * partClickFaktor;
                        hasPartClicks = true;
                    } else if (part.supplyPagesReach != -1) {
                        TonerUnitTypes unit = TonerUnitTypes.get(toner.tonerUnitType);
                        if ((lastLevel.tonerMaxLevel > 100)
                                && ((unit == TonerUnitTypes.sheets)
                                || (unit == TonerUnitTypes.impressions))) {
                            minClicks = (lastLevel.tonerMaxLevel / baseLevel) * partClickFaktor;
                            hasPartClicks = true;
                        }
                    }
                }

                long minClicksLast = 0;
                boolean isMonoCounter = false;
                boolean isColorCounter = false;
                if (lastChange != null) {
                    int insertLevel = 0;
                    long lastClicks = 0;
                    // The insertLevel of the previous completed change, taken as |100 -
                    // insertLevel| for getsFilled toners, selects a factor from
                    // calcLastClicksFactor.
                    if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
                        insertLevel = Math.abs(100 - lastChange.insertLevel);
                    } else {
                        insertLevel = lastChange.insertLevel;
                    }
                    int lastClicksFactor = calcLastClicksFactor(insertLevel);
                    // The previous change's usage comes from mono, color or life counters in that
                    // order of preference, each only when its values are not -99999 and the change
                    // count is positive. The difference is scaled by factor / 100, e.g. 20000
                    // pages with factor 140 gives 200 * 140 = 28000.
                    if (toner.isMono() && (curCounter.totalMono != -99999L) && (lastChange.changeMonoCount != -99999L) && (lastChange.insertMonoCount != -99999L)
                            && (lastChange.changeMonoCount > 0) && (useMonoCounters)) {
                        lastClicks = lastChange.changeMonoCount - lastChange.insertMonoCount;
                        lastClicks = (lastClicks / 100) * lastClicksFactor;
                        isMonoCounter = true;
                    } else if (toner.isColor() && (curCounter.totalColor != -99999L) && (lastChange.changeColorCount != -99999L) && (lastChange.insertColorCount != -99999L)
                            && (lastChange.changeColorCount > 0) && (useColorCounters)) {
                        lastClicks = lastChange.changeColorCount - lastChange.insertColorCount;
                        lastClicks = (lastClicks / 100) * lastClicksFactor;
                        isColorCounter = true;
                    } else {
                        // A -99999 insertLifecount is overwritten with 0 on the change object
                        // itself, so the life-count difference can still be taken.
                        if (lastChange.insertLifecount == -99999L) {
                            lastChange.insertLifecount = 0L;
                        }
                        if ((lastChange.changeLifecount != -99999L) && (lastChange.insertLifecount != -99999L)
                                && (lastChange.changeLifecount > 0)) {
                            lastClicks = lastChange.changeLifecount - lastChange.insertLifecount;
                            lastClicks = (lastClicks / 100) * lastClicksFactor;
                        }
                    }
                    // History minimum: (lastClicks / base) * 50, e.g. 28000 / 180 = 155, times 50
                    // gives 7750. A factor of 0 leaves it 0.
                    if (lastClicksFactor > 0) {
                        minClicksLast = (lastClicks / baseLevel) * clickFaktor;
                    }
                }
                // Clicks since the previous change are read from the same counter kind the history
                // used.
                long clicks = 0;
                if (isMonoCounter) {
                    clicks = curCounter.totalMono - lastChange.changeMonoCount;
                } else if (isColorCounter) {
                    clicks = curCounter.totalColor - lastChange.changeColorCount;
                } else {
                    clicks = curCounter.lifeCount - lastChange.changeLifecount;
                }
                // Without a part-based minimum the history minimum replaces the config default;
                // without history the history minimum copies minClicks. The current clicks must be
                // below both to suppress: 5000 clicks against 7750 and 7750 suppresses while
                // tonerThreshold is below 40, but with a part minimum of 2250 the same 5000 clicks
                // pass.
                if (hasPartClicks == false && minClicksLast > 0) {
                    minClicks = minClicksLast;
                }
                if (minClicksLast == 0) {
                    minClicksLast = minClicks;
                }
                if ((clicks < minClicks) && (clicks < minClicksLast) && (toner.tonerThreshold < minStepsDown)) {

                    boolean doNotify = false;
                    if (device != null) {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning(new StringBuilder("!!! Supply change suppressed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).append(". Current Clicks: ").append(clicks).append(" Needed Clicks: ").append(minClicks).append("/").append(minClicksLast).toString());
                        device.trackingWarningFlags |= TrackingWarningFlags.TonerChangeSupressed.getValue();
                        device.updateTimestamp();
                    }
                    // The change-suppressed event is raised only on the first suppression; later
                    // suppressions of the same supply only log and restamp.
                    if (!toner.isChangeSupressed) {
                        doNotify = true;
                    }
                    toner.isChangeSupressed = true;
                    toner.isOrderSupressed = false;
                    toner.updateTimestamp();
                    TonerLevel curLevel = toner.tonerLevels.getMaxLevel();
                    // An interpolated latest level is reset to full and set as the toner's actual
                    // level before it is marked and stored.
                    if (curLevel.interpolated) {
                        curLevel.setFullLevel(toner);
                        try {
                            toner.setActualLevel(curLevel.tonerLevel, true, curLevel, true);
                        } catch (Exception e) {
                            AgentErrorHandler.handleException(e, device);
                        }
                    }
                    curLevel.changeSuppressed = true;
                    curLevel.orderSuppressed = false;
                    curLevel.updateTimestamp();
                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevel(device, toner, curLevel);
                    if (doNotify) {
                        try {
                            AgentManager.getInstance().getEventHandler(agentId).addChangeSuppressed(device, toner, curLevel, curCounter, minClicks, minClicksLast, clicks);
                        } catch (Exception e) {
                            AgentErrorHandler.handleException(e, device);
                        }
                    }
                    return;
                }
            }
        }

        // The previous completed change leaves the in-memory list when change notification is off
        // for the device or its notification was already sent; otherwise it stays.
        if (lastChange != null) {
            if (!device.isDoSuppliesChangeNotification() || lastChange.tonerChangeSend) {
                toner.tonerChanges.remove(lastChange);
            }
        }
        // The open change is closed with the last level, or the latest level when none is
        // recorded, and the current counter, marked manual when forced, and linked to the latest
        // order, which is flagged as changed with the change's date and id.
        if (lastInsert != null) {
            if (lastLevel == null) {
                lastLevel = toner.tonerLevels.getMaxLevel();
            }
            lastInsert.setChanged(device, toner, lastLevel, curCounter);
            lastInsert.manualChange = forced;
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange(device, lastInsert);
            TonerOrder lastOrder = toner.tonerOrders.getMaxId();
            if (lastOrder != null) {
                lastOrder.tonerChanged = true;
                lastOrder.tonerChangedDate = lastInsert.tonerchangeDate;
                lastOrder.tonerChangeId = lastInsert.tonerChangeId;
                lastOrder.updateTimestamp();
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(device, lastOrder);
            }
        }

        // A new open change starts from the latest level and counter, in both tonerChanges and
        // tonerChangesCalcBase, and the toner's order, change, request and suppression flags and
        // tonerThreshold are reset.
        TonerLevel curLevel = toner.tonerLevels.getMaxLevel();
        TonerChange insert = new TonerChange(device, toner, curLevel, curCounter);
        toner.tonerChanges.addTonerChange(insert);
        toner.tonerChangesCalcBase.addTonerChangeCalcBase(insert);
        AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange(device, insert);

        toner.isTonerOrdered = false;
        toner.isPackOrder = false;
        toner.isTonerChanged = false;
        toner.isTonerChangeRequested = false;
        toner.isChangeSupressed = false;
        toner.isOrderSupressed = false;
        toner.tonerThreshold = 0;
        toner.updateTimestamp();
        if (curLevel != null) {
            // A change-suppressed level is not reused: a copy with id 0, the current life count
            // and fresh dates becomes the only in-memory level, and the old one is kept as
            // lastLevel. The resulting level is marked changeInitiated and persisted.
            if (curLevel.changeSuppressed) {
                TonerLevel newLevel = new TonerLevel(agentId);
                curLevel.copyTo(newLevel);
                newLevel.levelLifecount = curCounter.lifeCount;
                newLevel.updateCheckDate();
                newLevel.updateLevelDate();
                newLevel.tonerLevelId = 0;
                newLevel.changeSuppressed = false;
                newLevel.orderSuppressed = false;
                toner.tonerLevels.clear();
                toner.tonerLevels.add(newLevel);
                toner.lastLevel = curLevel;
                curLevel = newLevel;
            }
            curLevel.changeInitiated = true;
            curLevel.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevel(device, toner, curLevel);
        }
        if (device != null) {
            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Supply changed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
            // Both supply suppression warning bits are cleared on the device once a change has
            // been recorded.
            device.trackingWarningFlags &= ~TrackingWarningFlags.TonerChangeSupressed.getValue();
            device.trackingWarningFlags &= ~TrackingWarningFlags.TonerOrderSupressed.getValue();
            device.updateTimestamp();
        }
        // Reach is recalculated after the new change; a failure is reported and does not undo the
        // change.
        try {
            toner.calculateEstimatedReach();
        } catch (Exception e) {
            AgentErrorHandler.handleException(e, device);
        }
    }

    /**
     * Maps the insert level of the previous change to a percentage factor for the history minimum:
     * up to 15 gives 0, which disables it; 16-20 gives 90; 21-30 gives 140; 31-40 gives 130; 41-50
     * gives 120; 51-60 gives 110; 61-70 gives 100; above 70 gives 90. Example: 25 falls in the
     * 21-30 band and gives 140.
     */
    private int calcLastClicksFactor(int insertLevel) {
        if (insertLevel <= 10) {
            return 0;
        } else if (insertLevel <= 15) {
            return 0;
        } else if (insertLevel <= 20) {
            return 90;
        } else if (insertLevel <= 30) {
            return 140;
        } else if (insertLevel <= 40) {
            return 130;
        } else if (insertLevel <= 50) {
            return 120;
        } else if (insertLevel <= 60) {
            return 110;
        } else if (insertLevel <= 70) {
            return 100;
        }
        return 90;
    }

    /**
     * Creates and stores an order for a supply and returns it, or returns null when the device has
     * no id, is inactive and the order is not forced, the plausibility test suppresses it, the
     * part disables ordering, or prepareTonerOrder declines. The test runs only for non-forced,
     * non-pack orders with a previous completed change, a current counter, the config switch on,
     * and positive life counts.
     */
    public TonerOrder buildTonerOrder(NetworkDevice device, Toner toner, boolean forced, boolean packOrder) throws Exception {
        if (StringUtils.isNullOrEmpty0(device.deviceId))
            return null;

        if ((device.inactive) && (!forced))
            return null;

        PrintCounter curCounter = device.printDevice.counters.getMaxCounter();
        // A highest counter with counterId 0 is replaced by the device's lastCounter when one
        // exists.
        if ((curCounter.counterId == 0) && (device.printDevice.lastCounter != null)) {
            curCounter = device.printDevice.lastCounter;
        }
        TonerLevel curLevel = toner.tonerLevels.getMaxLevel();
        TonerChange lastInsert = toner.tonerChanges.getMaxUnChanged();
        TonerChange lastChange = toner.tonerChanges.getMaxChanged();

        if ((lastChange != null) && (curCounter != null) && (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isCheckOrderPlausi()) && (!forced) && (packOrder == false)) {
            if ((lastChange.changeLifecount != -99999L) && (curCounter.lifeCount != -99999L) && (curCounter.lifeCount > 0)) {
                // Base level here adds the current percent level: 100 + percent without an open
                // change, 100 + insertLevel for getsFilled toners, and 200 - insertLevel + percent
                // otherwise. Example: insert 30 and current 10 percent on a non-filled toner give
                // 180.
                int baseLevel = 100 + curLevel.tonerPercentLevel;
                if (lastInsert != null) {
                    if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
                        baseLevel = 100 + lastInsert.insertLevel;
                    } else {
                        baseLevel = 200 - lastInsert.insertLevel + curLevel.tonerPercentLevel;
                    }
                }
                SupplyPart part = toner.getPart();
                long minClicks = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getLevelMinus3MinPages();
                boolean hasPartClicks = false;
                if (part != null) {
                    // The part's orderSupply veto is read only on this path, so forced and pack
                    // orders and runs with the plausibility switch off are not stopped by it.
                    if (part.orderSupply == false) {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning(new StringBuilder("Supply ordering disabled by part for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
                        return null;
                    }
                    if (part.supplyPagesReach > 0) {
                        minClicks = (part.supplyPagesReach / baseLevel) * partClickFaktor;
                        hasPartClicks = true;
                    } else if (part.supplyPagesReach != -1) {
                        TonerUnitTypes unit = TonerUnitTypes.get(toner.tonerUnitType);
                        if (curLevel.tonerMaxLevel > 100
                                && ((unit == TonerUnitTypes.sheets)
                                || (unit == TonerUnitTypes.impressions))) {
                            minClicks = (curLevel.tonerMaxLevel / baseLevel) * partClickFaktor;
                            hasPartClicks = true;
                        }
                    }
                }

                long minClicksLast = 0;
                boolean isMonoCounter = false;
                boolean isColorCounter = false;
                if (lastChange != null) {
                    int insertLevel = 0;
                    long lastClicks = 0;
                    if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
                        insertLevel = Math.abs(100 - lastChange.insertLevel);
                    } else {
                        insertLevel = lastChange.insertLevel;
                    }
                    int lastClicksFactor = calcLastClicksFactor(insertLevel);
                    if (toner.isMono() && (curCounter.totalMono != -99999L) && (lastChange.changeMonoCount != -99999L) && (lastChange.insertMonoCount != -99999L)
                            && (lastChange.changeMonoCount > 0) && (useMonoCounters)) {
                        lastClicks = lastChange.changeMonoCount - lastChange.insertMonoCount;
                        lastClicks = (lastClicks / 100) * lastClicksFactor;
                        isMonoCounter = true;
                    } else if (toner.isColor() && (curCounter.totalColor != -99999L) && (lastChange.changeColorCount != -99999L) && (lastChange.insertColorCount != -99999L)
                            && (lastChange.changeColorCount > 0) && (useColorCounters)) {
                        lastClicks = lastChange.changeColorCount - lastChange.insertColorCount;
                        lastClicks = (lastClicks / 100) * lastClicksFactor;
                        isColorCounter = true;
                    } else {
                        if ((lastChange.insertLifecount == -99999L)) {
                            lastChange.insertLifecount = 0L;
                        }
                        if ((lastChange.changeLifecount != -99999L) && (lastChange.insertLifecount != -99999L)
                                && (lastChange.changeLifecount > 0)) {
                            lastClicks = lastChange.changeLifecount - lastChange.insertLifecount;
                            lastClicks = (lastClicks / 100) * lastClicksFactor;
                        }
                    }
                    if (lastClicksFactor > 0) {
                        minClicksLast = (lastClicks / baseLevel) * clickFaktor;
                    }
                }
                long clicks = 0;
                if (isMonoCounter) {
                    clicks = curCounter.totalMono - lastChange.changeMonoCount;
                } else if (isColorCounter) {
                    clicks = curCounter.totalColor - lastChange.changeColorCount;
                } else {
                    clicks = curCounter.lifeCount - lastChange.changeLifecount;
                }
                if (hasPartClicks == false && minClicksLast > 0) {
                    minClicks = minClicksLast;
                }
                if (minClicksLast == 0) {
                    minClicksLast = minClicks;
                }
                // Same minimum rule as buildTonerChange. On suppression the supply and its latest
                // level are marked order-suppressed, the event is raised only the first time, and
                // null is returned; the level's interpolation is left as it is.
                if ((clicks < minClicks) && (clicks < minClicksLast) && (toner.tonerThreshold < minStepsDown)) {
                    boolean doNotify = false;
                    if (device != null) {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning(new StringBuilder("!!! Supply order suppressed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).append(". Current Clicks: ").append(clicks).append(" Needed Clicks: ").append(minClicks).append("/").append(minClicksLast).toString());
                        device.trackingWarningFlags |= TrackingWarningFlags.TonerOrderSupressed.getValue();
                        device.updateTimestamp();
                    }
                    if (toner.isOrderSupressed == false) {
                        doNotify = true;
                    }
                    toner.isOrderSupressed = true;
                    toner.isChangeSupressed = false;
                    toner.updateTimestamp();
                    curLevel.orderSuppressed = true;
                    curLevel.changeSuppressed = false;
                    curLevel.updateTimestamp();
                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevel(device, toner, curLevel);
                    if (doNotify) {
                        try {
                            AgentManager.getInstance().getEventHandler(agentId).addOrderSuppressed(device, toner, curLevel, curCounter, minClicks, minClicksLast, clicks);
                        } catch (Exception e) {
                            AgentErrorHandler.handleException(e, device);
                        }
                    }
                    return null;
                }
            }
        }

        TonerOrder t = new TonerOrder();
        if (curLevel != null) {
            // The latest level gets an id from the store's id manager before the order is
            // prepared, so prepareTonerOrder sees a non-zero tonerLevelId even for a level not yet
            // stored.
            if (curLevel.tonerLevelId == 0) {
                curLevel.tonerLevelId = AgentManager.getInstance().getStoreHandler(agentId).getStore().getIdManager().getTonerLevelId();
            }
        }
        // When prepareTonerOrder declines, null is returned before any toner or level flag
        // changes, though a level id may already have been allocated.
        if (!t.prepareTonerOrder(device, toner, curLevel, curCounter))
            return null;
        t.manualOrder = forced;
        t.packOrder = packOrder;
        toner.tonerOrders.addTonerOrder(t);
        AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(device, t);

        // The toner is now ordered, records whether this was a pack order, and loses both
        // suppression flags and isTonerChanged; the open change gets this order's id.
        toner.isTonerOrdered = true;
        toner.isPackOrder = packOrder;
        toner.isOrderSupressed = false;
        toner.isChangeSupressed = false;

        toner.isTonerChanged = false;
        toner.updateTimestamp();
        TonerChange curInsert = toner.tonerChanges.getMaxUnChanged();
        if (curInsert != null) {
            curInsert.tonerOrderId = t.tonerOrderId;
            curInsert.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange(device, curInsert);
        }
        if (curLevel != null) {
            // An order-suppressed level is replaced by a fresh copy the same way as in
            // buildTonerChange; the resulting level is marked orderInitiated and persisted.
            if (curLevel.orderSuppressed) {
                TonerLevel newLevel = new TonerLevel(agentId);
                curLevel.copyTo(newLevel);
                newLevel.levelLifecount = curCounter.lifeCount;
                newLevel.updateCheckDate();
                newLevel.updateLevelDate();
                newLevel.tonerLevelId = 0;
                newLevel.orderSuppressed = false;
                newLevel.changeSuppressed = false;
                toner.tonerLevels.clear();
                toner.tonerLevels.add(newLevel);
                toner.lastLevel = curLevel;
                curLevel = newLevel;
            }
            curLevel.orderInitiated = true;
            curLevel.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevel(device, toner, curLevel);
        }
        if (device != null) {
            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Supply ordered for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
            device.trackingWarningFlags &= ~TrackingWarningFlags.TonerChangeSupressed.getValue();
            device.trackingWarningFlags &= ~TrackingWarningFlags.TonerOrderSupressed.getValue();
            device.updateTimestamp();
        }
        return t;
    }

    /**
     * Records a change request from the latest level and highest counter, persists it, marks the
     * toner as requested and clears forceChangeRequest, then persists the toner; devices whose id
     * is isNullOrEmpty0 are skipped.
     */
    public void buildTonerChangeRequest(NetworkDevice device, Toner toner) throws Exception {
        if (StringUtils.isNullOrEmpty0(device.deviceId))
            return;

        PrintCounter counter = device.printDevice.counters.getMaxCounter();
        TonerLevel level = toner.tonerLevels.getMaxLevel();
        TonerChangeRequest request = new TonerChangeRequest(device, toner, level, counter);
        toner.tonerChangeRequests.addTonerChangeRequest(request);
        AgentManager.getInstance().getStoreHandler(agentId).persistTonerChangeRequest(device, request);
        toner.isTonerChangeRequested = true;
        toner.forceChangeRequest = false;
        toner.updateTimestamp();
        AgentManager.getInstance().getStoreHandler(agentId).persistToner(device, toner);
    }

    /**
     * Returns the localized all-manufacturers entry followed by the filter map's keys. The map is
     * built on first use under buildFilterMap's own write lock, then read under the read lock.
     */
    public ArrayList<StringValue> getManufacturers() throws Exception {
        try {
            // Create FilterMap if not exists
            if (filterMap == null)
                buildFilterMap();
            filterMapLock.getReadLock();
            ArrayList<StringValue> res = new ArrayList<>();
            res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allManufacturers));
            for (String str : filterMap.keySet()) {
                res.add(new StringValue(str));
            }
            return res;
        } finally {
            filterMapLock.releaseReadLock();
        }
    }

    /**
     * Builds a per-login map on every call, without caching or locking.
     */
    public ArrayList<StringValue> getManufacturers(UserLogin login) throws Exception {
        ArrayList<StringValue> res = new ArrayList<>();
        res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allManufacturers));
        for (String str : getDeviceFilterMap(login).keySet()) {
            res.add(new StringValue(str));
        }
        return res;
    }

    /**
     * Returns the all-models entry followed by the models stored for manufacturer; null means "",
     * which lists every model. Keys are upper-case, so manufacturer must be an existing key
     * exactly, e.g. "HP" rather than "hp".
     */
    public ArrayList<StringValue> getModels(String manufacturer) throws Exception {
        try {
            // Create FilterMap if not exists
            if (filterMap == null)
                buildFilterMap();
            filterMapLock.getReadLock();
            if (manufacturer == null) {
                manufacturer = "";
            }
            ArrayList<StringValue> res = new ArrayList<>();
            res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allModels));
            for (String str : filterMap.get(manufacturer)) {
                res.add(new StringValue(str));
            }
            return res;
        } finally {
            filterMapLock.releaseReadLock();
        }
    }

    /**
     * Same contract as getModels(String), against a map rebuilt for the login on each call.
     */
    public ArrayList<StringValue> getModels(String manufacturer, UserLogin login) throws Exception {
        if (manufacturer == null) {
            manufacturer = "";
        }
        ArrayList<StringValue> res = new ArrayList<>();
        res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allModels));
        for (String str : getDeviceFilterMap(login).get(manufacturer)) {
            res.add(new StringValue(str));
        }
        return res;
    }

    /**
     * Supply-part counterpart of getManufacturers, using supplyFilterMap and its own lock.
     */
    public ArrayList<StringValue> getSupplyManufacturers() throws Exception {
        try {
            // Create FilterMap if not exists
            if (supplyFilterMap == null)
                buildSupplyFilterMap();
            supplyFilterMapLock.getReadLock();
            ArrayList<StringValue> res = new ArrayList<>();
            res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allManufacturers));
            for (String str : supplyFilterMap.keySet()) {
                res.add(new StringValue(str));
            }
            return res;
        } finally {
            supplyFilterMapLock.releaseReadLock();
        }
    }

    /**
     * Supply-part counterpart of getModels; manufacturer must likewise be an upper-case key or
     * null.
     */
    public ArrayList<StringValue> getSupplyModels(String manufacturer) throws Exception {
        try {
            // Create FilterMap if not exists
            if (supplyFilterMap == null)
                buildSupplyFilterMap();
            supplyFilterMapLock.getReadLock();
            if (manufacturer == null) {
                manufacturer = "";
            }
            ArrayList<StringValue> res = new ArrayList<>();
            res.add(new StringValue("", ThreadLocalizer.getRestLocalizer().allModels));
            for (String str : supplyFilterMap.get(manufacturer)) {
                res.add(new StringValue(str));
            }
            return res;
        } finally {
            supplyFilterMapLock.releaseReadLock();
        }
    }

    /**
     * Rebuilds the manufacturer-to-models map. Manufacturers come from managed and unmanaged
     * devices, but models only from managed devices of that manufacturer, so a manufacturer seen
     * only on unmanaged devices gets an empty list. Each manufacturer is processed once, keyed in
     * upper case; models are upper-cased, de-duplicated per manufacturer and sorted ignoring case.
     * Example: two "HP" devices with models "LaserJet" and "laserJet" give key "HP" with
     * ["LASERJET"].
     */
    public void buildFilterMap() throws Exception {
        try {
            filterMapLock.getWriteLock();
            HashMap<String, ArrayList<String>> table = new HashMap<>();
            table.put("", new ArrayList<String>());
            for (NetworkDevice n : getPrintDevices()) {
                if (StringUtils.isNullOrEmpty(n.manufacturer) == false) {
                    String manuKey = n.manufacturer.toUpperCase();
                    if (table.containsKey(manuKey)) {
                        continue;
                    }
                    DeviceList matching = getManagedDevices().getByManufacturer(n.manufacturer);
                    ArrayList<String> models = new ArrayList<>();
                    for (NetworkDevice d : matching) {
                        if (!models.contains(d.model.toUpperCase())) {
                            models.add(d.model.toUpperCase());
                        }
                    }
                    Collections.sort(models, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareToIgnoreCase(o2);
                        }
                    });
                    table.put(manuKey, models);
                    // The "" entry collects every manufacturer's list, so a model name used by two
                    // manufacturers appears twice in it.
                    table.get("").addAll(models);
                }
            }
            Collections.sort(table.get(""), new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            // Copying into a TreeMap orders the keys, with "" first.
            filterMap = new TreeMap<>(table);
        } finally {
            filterMapLock.releaseWriteLock();
        }
    }

    /**
     * Same construction as buildFilterMap, but manufacturers come only from the devices getByUser
     * returns for the login; models are still taken from all managed devices of each manufacturer.
     * The result is a HashMap, so key order is not defined, and it is not stored.
     */
    public Map<String, ArrayList<String>> getDeviceFilterMap(UserLogin login) throws Exception {
        HashMap<String, ArrayList<String>> table = new HashMap<>();
        table.put("", new ArrayList<String>());
        for (NetworkDevice n : getPrintDevices().getByUser(login)) {
            if (StringUtils.isNullOrEmpty(n.manufacturer) == false) {
                String manuKey = n.manufacturer.toUpperCase();
                if (table.containsKey(manuKey)) {
                    continue;
                }
                DeviceList matching = getManagedDevices().getByManufacturer(n.manufacturer);
                ArrayList<String> models = new ArrayList<>();
                for (NetworkDevice d : matching) {
                    if (!models.contains(d.model.toUpperCase())) {
                        models.add(d.model.toUpperCase());
                    }
                }
                Collections.sort(models, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
                table.put(manuKey, models);
                table.get("").addAll(models);
            }
        }
        Collections.sort(table.get(""), new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return table;
    }

    /**
     * Same construction as buildFilterMap over supply parts, with both manufacturers and models
     * taken from the supply-part list.
     */
    public void buildSupplyFilterMap() throws Exception {
        try {
            supplyFilterMapLock.getWriteLock();
            HashMap<String, ArrayList<String>> table = new HashMap<>();
            table.put("", new ArrayList<>());
            for (SupplyPart n : getSupplyParts()) {
                if (StringUtils.isNullOrEmpty(n.manufacturer) == false) {
                    String manuKey = n.manufacturer.toUpperCase();
                    if (table.containsKey(manuKey)) {
                        continue;
                    }
                    SupplyPartList matching = getSupplyParts().getByManufacturer(n.manufacturer);
                    ArrayList<String> models = new ArrayList<>();
                    for (SupplyPart d : matching) {
                        if (!models.contains(d.model.toUpperCase())) {
                            models.add(d.model.toUpperCase());
                        }
                    }
                    Collections.sort(models, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareToIgnoreCase(o2);
                        }
                    });
                    table.put(manuKey, models);
                    table.get("").addAll(models);
                }
            }
            Collections.sort(table.get(""), new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            supplyFilterMap = new TreeMap<>(table);
        } finally {
            supplyFilterMapLock.releaseWriteLock();
        }
    }

    /**
     * Collects the distinct locations of managed devices visible to the login, sorted by display
     * value ignoring case. A login with groups sees only devices in one of its group ids; no
     * login, or a login without groups, sees all. A null location becomes one "" entry.
     */
    public List<StringValue> getLocations(UserLogin login) throws Exception {
        List<StringValue> resList = new ArrayList<>();
        for (NetworkDevice d : getManagedDevices()) {
            boolean addIt = false;
            // If no login we are not having assigned groups or we are not having groups, show all devices
            if (login == null) {
                addIt = true;
                // If login and has groups show only matching ones
            } else if (login.hasGroups()) {
                // compares groupid of login with device and add only matching
                for (String groupId : login.getGroupIds()) {
                    if (d.groupId.equals(groupId)) {
                        addIt = true;
                        break;
                    }
                }
                // If we have a login and we have no groups assigned, show all
            } else {
                addIt = true;
            }
            // If entitled add location to result list
            if (addIt) {
                StringValue val = null;
                if (d.location == null) {
                    val = new StringValue("", "");
                } else {
                    val = new StringValue(d.location, d.location);
                }
                // Duplicates are dropped with List.contains, which relies on StringValue equality.
                if (!resList.contains(val)) {
                    resList.add(val);
                }
            }
        }
        //sort list by DisplayValue
        Collections.sort(resList, new Comparator<StringValue>() {
            @Override
            public int compare(StringValue o1, StringValue o2) {
                return o1.displayValue.compareToIgnoreCase(o2.displayValue);
            }
        });
        return resList;
    }

    /**
     * Same visibility, de-duplication and sorting as getLocations, over contract numbers.
     */
    public List<StringValue> getContractNos(UserLogin login) throws Exception {
        List<StringValue> resList = new ArrayList<>();
        for (NetworkDevice d : getManagedDevices()) {
            boolean addIt = false;
            // If no login we are not having assigned groups or we are not having groups, show all devices
            if (login == null) {
                addIt = true;
                // If login and has groups show only matching ones
            } else if (login.hasGroups()) {
                // compares groupid of login with device and add only matching
                for (String groupId : login.getGroupIds()) {
                    if (d.groupId.equals(groupId)) {
                        addIt = true;
                        break;
                    }
                }
                // If we have a login and we have no groups assigned, show all
            } else {
                addIt = true;
            }
            // If entitled add contract number to result list
            if (addIt) {
                StringValue val = null;
                if (d.contractNo == null) {
                    val = new StringValue("", "");
                } else {
                    val = new StringValue(d.contractNo, d.contractNo);
                }
                if (!resList.contains(val)) {
                    resList.add(val);
                }
            }
        }
        //sort list by DisplayValue
        Collections.sort(resList, new Comparator<StringValue>() {
            @Override
            public int compare(StringValue o1, StringValue o2) {
                return o1.displayValue.compareToIgnoreCase(o2.displayValue);
            }
        });
        return resList;
    }

    /**
     * Same rules again over printDevice.costCentre; device.printDevice must be non-null for every
     * managed device.
     */
    public List<StringValue> getCostCenters(UserLogin login) throws Exception {
        List<StringValue> resList = new ArrayList<>();
        for (NetworkDevice d : getManagedDevices()) {
            boolean addIt = false;
            // If no login we are not having assigned groups or we are not having groups, show all devices
            if (login == null) {
                addIt = true;
                // If login and has groups show only matching ones
            } else if (login.hasGroups()) {
                // compares groupid of login with device and add only matching
                for (String groupId : login.getGroupIds()) {
                    if (d.groupId.equals(groupId)) {
                        addIt = true;
                        break;
                    }
                }
                // If we have a login and we have no groups assigned, show all
            } else {
                addIt = true;
            }
            // If entitled add cost centre to result list
            if (addIt) {
                StringValue val = null;
                if (d.printDevice.costCentre == null) {
                    val = new StringValue("", "");
                } else {
                    val = new StringValue(d.printDevice.costCentre, d.printDevice.costCentre);
                }
                if (!resList.contains(val)) {
                    resList.add(val);
                }
            }
        }
        //sort list by DisplayValue
        Collections.sort(resList, new Comparator<StringValue>() {
            @Override
            public int compare(StringValue o1, StringValue o2) {
                return o1.displayValue.compareToIgnoreCase(o2.displayValue);
            }
        });
        return resList;
    }

    /**
     * The customer comes first under the key "-1", followed by the contact handler's locations
     * keyed by contactId, without duplicates.
     */
    public List<StringValue> getContactLocations() throws SQLException {
        List<StringValue> resList = new ArrayList<>();
        Contact cust = AgentManager.getInstance().getContactHandler(agentId).getCustomer();
        resList.add(new StringValue("-1", cust.fqName()));
        for (Contact c : AgentManager.getInstance().getContactHandler(agentId).getLocations()) {
            StringValue val = new StringValue(c.contactId, c.fqName());
            if (!resList.contains(val)) {
                resList.add(val);
            }
        }
        return resList;
    }

    public synchronized Contract getContract() throws Exception {
        if (contract == null) {
            loadSystemContract();
        }
        updateLastAccess();
        return contract;
    }

    public synchronized void setContract(Contract contract) {
        this.contract = contract;
    }

    /**
     * Adds one device by IP on request. The IP is resolved for a hostname, canonical name first
     * and plain host name if that is empty; an unresolvable name throws UnknownHostException. A
     * matching licensed device blocks the add and the default result carrying the localized
     * deviceExists text is returned. Otherwise the device is scanned outside the server site and
     * merged through handleFoundDevice as managed.
     */
    public ScanResult addDevice(String ip, boolean force) throws Exception {
        DeviceList addedDevices = new DeviceList();
        boolean exists = false;
        NetworkDevice oldDevice = null;
        NetworkDevice device = new NetworkDevice(agentId);
        device.initPrintDevice();
        device.ipAddress = ip;
        device.trackingWarningFlags |= TrackingWarningFlags.NotScanned.getValue();
        if (!StringUtils.isNullOrEmpty(device.ipAddress)) {
            device.name = device.hostName = device.ipAddress;
            InetAddress addr = InetAddress.getByName(device.ipAddress);
            // Try to get a valid hostname
            device.hostName = addr.getCanonicalHostName();
            if (StringUtils.isNullOrEmpty(device.hostName)) {
                device.hostName = addr.getHostName();
            }
            // Only a managed device that getLicensedByIp finds for this IP and that uses a license
            // blocks the add; the IP of an unmanaged device does not.
            oldDevice = getManagedDevices().getLicensedByIp(device.ipAddress);
            if (oldDevice != null && oldDevice.useLicense) {
                exists = true;
            }
        }
        if (!exists) {
            device.forcePrinter = force;
            addedDevices.add(device);
        }
        ScanResult res = new ScanResult(0, 0, 1, ThreadLocalizer.getRestLocalizer().deviceExists);
        if (addedDevices.count() > 0) {
            if ((!AgentManager.getInstance().isServerSite()) && (NetworkManager.getInstance() != null)) {
                res = NetworkManager.getInstance().scanDeviceList(addedDevices);
            }
            ScanSettings scSettings = new ScanSettings(AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig());
            scSettings.scanMode = 99;
            for (NetworkDevice d : addedDevices) {
                handleFoundDevice(d, true, scSettings);
                // When the scan found no print devices the result code becomes 2; the device is
                // merged through handleFoundDevice either way. The filter map is rebuilt
                // afterwards so the new manufacturer and model show up.
                if (res.printDevices == 0) {
                    res.resultCode = 2;
                }
            }
            // Update devicefiltermap
            buildFilterMap();
            return res;
        }
        return res;
    }

    /**
     * Removes the license first, then drops the device from the list matching its managed flag and
     * from the store; outside the server site a device-deleted event follows, whose failure is
     * only reported.
     */
    public void deleteDevice(NetworkDevice device) throws Exception {
        AgentManager.getInstance().getLicenseHandler(agentId).removeLicense(device);
        if (device.managed) {
            getManagedDevices().deleteDevice(device);
        } else {
            getUnmanagedDevices().deleteDevice(device);
        }
        AgentManager.getInstance().getStoreHandler(agentId).deleteDevice(device);
        if (!AgentManager.getInstance().isServerSite()) {
            try {
                AgentManager.getInstance().getEventHandler(agentId).addDeviceDeleted(device);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e, device);
            }
        }
    }

    /**
     * Reads supply parts from an uploaded file without touching the cache. The extension "xlsx"
     * selects the spreadsheet reader, anything else the CSV reader, both driven by the
     * SupplyParts.xml import definition; a header that does not match it throws. Toner type and
     * color are mapped from their description columns through TonerTypes and TonerColors.
     */
    public SupplyPartList loadSuppliesList(InputStream stream, String fileName) throws Exception {
        SupplyPartList resList = new SupplyPartList();
        FieldReader impFile;
        String defFile = "/import/SupplyParts.xml";
        if (PathUtils.getFileExtension(fileName).equals("xlsx")) {
            impFile = XLSFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile);
        } else {
            impFile = CSVFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile);
        }
        ((IORenderer) impFile).openIn(stream);
        ((IORenderer) impFile).readHeader();
        if (!impFile.matchesDefinition()) {
            throw new Exception("Invalid input format");
        }
        while (((IORenderer) impFile).readLine()) {
            SupplyPart inPart = new SupplyPart();
            impFile.getFieldValues(inPart, null);
            inPart.tonerType = TonerTypes.get(impFile.getFieldBySourceName("tonerTypeDesc").get()).getValue();
            inPart.tonerColor = TonerColors.get(impFile.getFieldBySourceName("tonerColorDesc").get()).getValue();
            resList.add(inPart);
        }
        return resList;
    }

    /**
     * Merges imported parts into the cache. Duplicates are cleaned first so getByPart meets at
     * most one stored match. A matched part takes the imported fields, keeping its description
     * when the import leaves it empty, is persisted and fills open orders; an unmatched part is
     * added and persisted. Devices then reassign their parts, and on the server site a
     * ReasignParts command is also issued.
     */
    public void importSuppliesList(SupplyPartList supplyList) throws Exception {
        LogManager.logger.getLog().info(new StringBuilder("Importing SupplyPart List for agent: ").append(agentId).toString());
        //clean up possible dublicates
        cleanDuplicateParts();
        int added = 0;
        int updated = 0;
        for (SupplyPart inPart : supplyList) {
            SupplyPart oldpart = getSupplyParts().getByPart(inPart);
            if (oldpart != null) {
                // update the existing part with the imported values
                inPart.tonerIndex = oldpart.tonerIndex;
                // The imported object also takes the stored part's tonerIndex and partId, so it
                // carries the stored identity afterwards.
                inPart.partId = oldpart.partId;
                if (!StringUtils.isNullOrEmpty(inPart.tonerDescription)) {
                    oldpart.tonerDescription = inPart.tonerDescription;
                }
                oldpart.manufacturer = inPart.manufacturer;
                oldpart.model = inPart.model;
                oldpart.supplyPartNo = inPart.supplyPartNo;
                oldpart.supplyPartDescription = inPart.supplyPartDescription;
                oldpart.supplyPagesReach = inPart.supplyPagesReach;
                oldpart.supplyPagesCoverage = inPart.supplyPagesCoverage;
                oldpart.querySupply = inPart.querySupply;
                oldpart.orderSupply = inPart.orderSupply;
                oldpart.allowInterpolate = inPart.allowInterpolate;
                oldpart.forceInterpolate = inPart.forceInterpolate;
                oldpart.updateTimestamp();
                AgentManager.getInstance().getStoreHandler(agentId).persistSupplyPart(oldpart);
                updateOpenOrders(oldpart);
                updated++;
            } else {
                getSupplyParts().add(inPart);
                AgentManager.getInstance().getStoreHandler(agentId).persistSupplyPart(inPart);
                added++;
            }
        }
        reasignParts();
        if (AgentManager.getInstance().isServerSite())
            AgentManager.getInstance().getAgentHandlerHolder(agentId).commandHandler.runCmd(CommandHandler.CommandEnum.ReasignParts, "", "", "");
        LogManager.logger.getLog().info(String.format("Updated %d parts / added %d new parts for agent: %s", updated, added, agentId));
    }

    /**
     * Deletes every supply part from the store and the cache under the list's write lock, then
     * lets devices reassign parts, and on the server site issues the ReasignParts command.
     */
    public void resetSuppliesList() throws Exception {
        LogManager.logger.getLog().info(new StringBuilder("Resetting SupplyPart List for agent: ").append(agentId).toString());
        getSupplyParts().getWriteLock();
        try {
            for (SupplyPart part : getSupplyParts()) {
                AgentManager.getInstance().getStoreHandler(agentId).deletePart(part);
            }
            getSupplyParts().clear();
        } finally {
            getSupplyParts().releaseWriteLock();
        }
        reasignParts();
        if (AgentManager.getInstance().isServerSite())
            AgentManager.getInstance().getAgentHandlerHolder(agentId).commandHandler.runCmd(CommandHandler.CommandEnum.ReasignParts, "", "", "");
    }

    /**
     * Deduplicates, reassigns parts, then deletes every part no toner of any managed or unmanaged
     * device refers to. The ReasignParts command on the server site is issued in finally, so it
     * runs even when deletion fails.
     */
    public void cleanSuppliesList() throws Exception {
        LogManager.logger.getLog().info(new StringBuilder("Cleaning SupplyPart List for agent: ").append(agentId).toString());
        cleanDuplicateParts();
        reasignParts();
        // remove all unused (not assigned) supplyparts
        getSupplyParts().getWriteLock();
        int deleted = 0;
        try {
            // Starts from every part and removes those a toner uses; what remains is unused.
            List<SupplyPart> unusedParts = new ArrayList<>();
            unusedParts.addAll(getSupplyParts());
            for (NetworkDevice device : getPrintDevices()) {
                for (Toner toner : device.printDevice.toners) {
                    if (unusedParts.contains(toner.getPart())) {
                        unusedParts.remove(toner.getPart());
                    }
                }
            }
            for (SupplyPart part : unusedParts) {
                AgentManager.getInstance().getStoreHandler(agentId).deletePart(part);
                getSupplyParts().remove(part);
                deleted++;
            }

        } finally {
            getSupplyParts().releaseWriteLock();
            if (AgentManager.getInstance().isServerSite())
                AgentManager.getInstance().getAgentHandlerHolder(agentId).commandHandler.runCmd(CommandHandler.CommandEnum.ReasignParts, "", "", "");
        }
        LogManager.logger.getLog().info(String.format("Removed %d unneeded parts for agent: %s", deleted, agentId));
    }

    /**
     * Reads managedDevices and unmanagedDevices directly, so both must be loaded; each device's
     * failure is reported and the loop goes on.
     */
    public void reasignParts() throws Exception {
        managedDevices.getReadLock();
        try {
            for (NetworkDevice device : managedDevices) {
                try {
                    device.reassignParts();
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }
            }
        } finally {
            managedDevices.releaseReadLock();
        }

        unmanagedDevices.getReadLock();
        try {
            for (NetworkDevice device : unmanagedDevices) {
                try {
                    device.reassignParts();
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }
            }
        } finally {
            unmanagedDevices.releaseReadLock();
        }
    }

    /**
     * Merges parts that getAllByPart reports as the same. The kept part is the first with a
     * positive tonerIndex, else the first of the group. Iteration runs over a snapshot array
     * because duplicates are deleted from the list during the loop.
     */
    public void cleanDuplicateParts() throws Exception {
        LogManager.logger.getLog().info(new StringBuilder("Cleaning possible dublicate parts for agent: ").append(agentId).toString());
        int cleaned = 0;
        for (SupplyPart part : getSupplyParts().toArray(new SupplyPart[getSupplyParts().size()])) {
            List<SupplyPart> multiple = getSupplyParts().getAllByPart(part);
            if (multiple.size() > 1) {
                SupplyPart keep = null;
                for (SupplyPart part2 : multiple) {
                    if (part2.tonerIndex > 0) {
                        keep = part2;
                        break;
                    }
                }
                // if no part with valid tonerindex found
                if (keep == null) {
                    keep = multiple.get(0);
                }
                for (SupplyPart part2 : multiple) {
                    if (part2.partId.equalsIgnoreCase(keep.partId) == false) {

                        // merge the values of the duplicate into the kept part
                        if (!StringUtils.isNullOrEmpty(part2.supplyPartNo)) {
                            // Merge rules into the kept part: a non-empty part number overwrites,
                            // so the last duplicate with one wins; a positive reach fills a zero
                            // one; any other coverage replaces 5; querySupply, orderSupply and
                            // allowInterpolate become false if any duplicate has false;
                            // forceInterpolate becomes true if any has true.
                            keep.supplyPartNo = part2.supplyPartNo;
                        }
                        if (part2.supplyPagesReach > 0 && keep.supplyPagesReach == 0) {
                            keep.supplyPagesReach = part2.supplyPagesReach;
                        }
                        if (keep.supplyPagesCoverage == 5 && part2.supplyPagesCoverage != 5) {
                            keep.supplyPagesCoverage = part2.supplyPagesCoverage;
                        }
                        if (keep.querySupply && part2.querySupply == false) {
                            keep.querySupply = part2.querySupply;
                        }
                        if (keep.orderSupply && part2.orderSupply == false) {
                            keep.orderSupply = part2.orderSupply;
                        }
                        if (keep.allowInterpolate && part2.allowInterpolate == false) {
                            keep.allowInterpolate = part2.allowInterpolate;
                        }
                        if (keep.forceInterpolate == false && part2.forceInterpolate) {
                            keep.forceInterpolate = part2.forceInterpolate;
                        }
                        // Each duplicate leaves the cache and the store; the kept part is
                        // persisted after the merge.
                        getSupplyParts().delete(part2);
                        AgentManager.getInstance().getStoreHandler(agentId).deletePart(part2);
                        cleaned++;
                    }
                }
                keep.updateTimestamp();
                AgentManager.getInstance().getStoreHandler(agentId).persistSupplyPart(keep);
            }
        }
        LogManager.logger.getLog().info(String.format("Cleaned %d dublicate parts for agent: %s", cleaned, agentId));
    }

    /**
     * Finds a known device by the first identifier the given device has: MAC, else serial number,
     * else hostname, else IP. Only that identifier is tried, so a device with a MAC that matches
     * nothing is not looked up by serial number. device.printDevice must be non-null when the MAC
     * is empty.
     */
    public NetworkDevice findDevice(NetworkDevice device) throws Exception {
        NetworkDevice oldDevice = null;
        if (!StringUtils.isNullOrEmpty(device.macAddress)) {
            oldDevice = getManagedDevices().getByMac(device.macAddress);
            if (oldDevice == null) {
                oldDevice = getUnmanagedDevices().getByMac(device.macAddress);
            }
        } else if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo)) {
            oldDevice = getManagedDevices().getBySerialNo(device.printDevice.serialNo);
            if (oldDevice == null) {
                oldDevice = getUnmanagedDevices().getBySerialNo(device.printDevice.serialNo);
            }
        } else if (!StringUtils.isNullOrEmpty(device.hostName)) {
            oldDevice = getManagedDevices().getByHostname(device.hostName);
            if (oldDevice == null) {
                oldDevice = getUnmanagedDevices().getByHostname(device.hostName);
            }
        } else if (!StringUtils.isNullOrEmpty(device.ipAddress)) {
            oldDevice = getManagedDevices().getByIp(device.ipAddress);
            if (oldDevice == null) {
                oldDevice = getUnmanagedDevices().getByIp(device.ipAddress);
            }
        }
        return oldDevice;
    }

    /**
     * Imports a device list file and returns a scan result for the newly added devices. The file
     * is read first against the Armada.xml definition; if its header does not match, the input is
     * handed to a reader for the DeviceList.xml definition and the armada flag is cleared. Rows
     * for known devices update or delete them; rows for unknown ones are collected, scanned and
     * merged through handleFoundDevice. A header matching neither definition throws the localized
     * invalid-format message.
     */
    public ScanResult importDeviceList(InputStream stream, String fileName) throws Exception {
        FieldReader impFile;
        boolean armada = true;
        DeviceList importDevices = new DeviceList();
        DeviceList setDevices = new DeviceList();
        String defFile1 = "/import/Armada.xml";
        String defFile2 = "/import/DeviceList.xml";
        String contractTypeName;
        int deleted = 0;
        if (PathUtils.getFileExtension(fileName).equals("xlsx")) {
            impFile = XLSFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile1);
            ((IORenderer) impFile).openIn(stream);
            ((IORenderer) impFile).readHeader();
            if (!impFile.matchesDefinition()) {
                XLSFile impXls = (XLSFile) impFile;
                XLSFile defXls = XLSFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile2);
                // The second definition takes its input from the first reader through copyInput
                // rather than from the stream again.
                defXls.copyInput(impXls);
                armada = false;
                impFile = defXls;
            }
        } else {
            impFile = CSVFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile1);
            ((IORenderer) impFile).openIn(stream);
            ((IORenderer) impFile).readHeader();
            if (!impFile.matchesDefinition()) {
                CSVFile impCsv = (CSVFile) impFile;
                CSVFile defCsv = CSVFile.loadDefinition(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTemplatePath() + defFile2);
                defCsv.copyInput(impCsv);
                armada = false;
                impFile = defCsv;
            }
        }

        if (impFile.matchesDefinition()) {
            while (((IORenderer) impFile).readLine()) {
                boolean save;
                // Each row is read into a fresh device, its printDevice and its contract, and
                // marked NotScanned.
                NetworkDevice device = new NetworkDevice(agentId);
                device.printDevice = new PrintDevice(device);
                impFile.getFieldValues(device, null);
                impFile.getFieldValues(device.printDevice, null);
                impFile.getFieldValues(device.printDevice.contract, null);
                contractTypeName = "";
                device.trackingWarningFlags |= TrackingWarningFlags.NotScanned.getValue();
                save = false;
                // Rows without both IP and hostname are skipped without a log entry.
                if (!(StringUtils.isNullOrEmpty(device.ipAddress) && StringUtils.isNullOrEmpty(device.hostName))) {
                    boolean exists = false;
                    boolean doSet = false;
                    NetworkDevice oldDevice = null;
                    // Existing devices are matched by a single identifier, in the same order as
                    // findDevice: MAC, serial number, hostname, IP.
                    if (!StringUtils.isNullOrEmpty(device.macAddress)) {
                        oldDevice = getManagedDevices().getByMac(device.macAddress);
                        if (oldDevice == null) {
                            oldDevice = getUnmanagedDevices().getByMac(device.macAddress);
                        }
                        if (oldDevice != null)
                            exists = true;
                    } else if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo)) {
                        oldDevice = getManagedDevices().getBySerialNo(device.printDevice.serialNo);
                        if (oldDevice == null) {
                            oldDevice = getUnmanagedDevices().getBySerialNo(device.printDevice.serialNo);
                        }
                        if (oldDevice != null)
                            exists = true;
                    } else if (!StringUtils.isNullOrEmpty(device.hostName)) {
                        oldDevice = getManagedDevices().getByHostname(device.hostName);
                        if (oldDevice == null) {
                            oldDevice = getUnmanagedDevices().getByHostname(device.hostName);
                        }
                        if (oldDevice != null)
                            exists = true;
                    } else if (!StringUtils.isNullOrEmpty(device.ipAddress)) {
                        oldDevice = getManagedDevices().getByIp(device.ipAddress);
                        if (oldDevice == null) {
                            oldDevice = getUnmanagedDevices().getByIp(device.ipAddress);
                        }
                        if (oldDevice != null)
                            exists = true;
                    } else
                        LogHandler.getHandler(LogManager.logger).logScan.warning(String.format("Device on line: %d skipped, because of missing mac, hostname and ip address", ((IORenderer) impFile).getLine()));

                    // Armada rows take the name from the hostname, or the IP when there is none,
                    // and the hostname from the IP when one is given; other rows only fill an
                    // empty hostname or name from the IP and read contractTypeName.
                    if (armada) {
                        if (!StringUtils.isNullOrEmpty(device.hostName))
                            device.name = device.hostName;
                        else
                            device.name = device.ipAddress;
                        if (!StringUtils.isNullOrEmpty(device.ipAddress))
                            device.hostName = device.ipAddress;
                    } else {
                        if (StringUtils.isNullOrEmpty(device.hostName))
                            device.hostName = device.ipAddress;
                        if (StringUtils.isNullOrEmpty(device.name))
                            device.name = device.ipAddress;
                        contractTypeName = impFile.getFieldBySourceName("contractTypeName").get();
                    }

                    if (!exists) {
                        // A delete mark on an unknown device just skips the row.
                        if (impFile.getFieldBySourceName("delete").getBool())
                            continue;
                        // Group names resolve to ids through getGroupId, which creates and
                        // persists a missing group; an empty name gives group "0".
                        device.groupId = getGroupId(impFile.get(impFile.getFieldBySourceName("groupName").getName()));
                        if (StringUtils.isNullOrEmpty(device.groupId))
                            device.groupId = "0";
                        device.deviceAdded = new Timestamp(new Date().getTime());
                        if (!armada) {
                            // Manager, supply and service recipient groups come only from
                            // non-armada files; counter and clearing groups are read only for
                            // existing devices.
                            device.managerGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("managerGroup").getName()), impFile.get(impFile.getFieldBySourceName("managerGroupEmail").getName()), "manager");
                            device.supplyGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("supplyGroup").getName()), impFile.get(impFile.getFieldBySourceName("supplyGroupEmail").getName()), "supplier");
                            device.serviceGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("serviceGroup").getName()), impFile.get(impFile.getFieldBySourceName("serviceGroupEmail").getName()), "service");
                            if (!StringUtils.isNullOrEmpty(contractTypeName))
                                device.contractType = (DeviceContractTypes.getByName(contractTypeName)).getValue();
                        }
                        importDevices.add(device);
                    } else {
                        // A delete mark on a known device deletes it, counts it for the result and
                        // ends the row.
                        if (impFile.getFieldBySourceName("delete").getBool()) {
                            deleteDevice(oldDevice);
                            deleted++;
                            continue;
                        }
                        // A changed managed flag moves the device between the two lists at once;
                        // its license is not touched here.
                        if (oldDevice.managed != device.managed) {
                            oldDevice.managed = device.managed;
                            save = true;
                            if (device.managed) {
                                getUnmanagedDevices().remove(oldDevice);
                                getManagedDevices().add(oldDevice);
                            } else {
                                getManagedDevices().remove(oldDevice);
                                getUnmanagedDevices().add(oldDevice);
                            }
                        }
                        // Name, hostname, IP and printer name overwrite the stored value when the
                        // column is non-empty; a new name also marks the device for an SNMP set.
                        if (!StringUtils.isNullOrEmpty(device.name)) {
                            oldDevice.name = device.name;
                            save = true;
                            doSet = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.hostName)) {
                            oldDevice.hostName = device.hostName;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.ipAddress)) {
                            oldDevice.ipAddress = device.ipAddress;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.printerName)) {
                            oldDevice.printDevice.printerName = device.printDevice.printerName;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.inventoryNo)) {
                            // From here a non-empty column overwrites and the value "-" clears the
                            // field, e.g. location "-" stores "". Location, contact and operator
                            // also mark the device for an SNMP set.
                            oldDevice.printDevice.inventoryNo = (device.printDevice.inventoryNo.equals("-")) ? "" : device.printDevice.inventoryNo;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.serviceId)) {
                            oldDevice.printDevice.serviceId = (device.printDevice.serviceId.equals("-")) ? "" : device.printDevice.serviceId;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.costCentre)) {
                            oldDevice.printDevice.costCentre = (device.printDevice.costCentre.equals("-")) ? "" : device.printDevice.costCentre;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo)) {
                            oldDevice.printDevice.serialNo = (device.printDevice.serialNo.equals("-")) ? "" : device.printDevice.serialNo;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.macAddress)) {
                            oldDevice.macAddress = (device.macAddress.equals("-")) ? "" : device.macAddress;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.location)) {
                            oldDevice.location = (device.location.equals("-")) ? "" : device.location;
                            save = true;
                            doSet = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.building)) {
                            oldDevice.building = (device.building.equals("-")) ? "" : device.building;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.floor)) {
                            oldDevice.floor = (device.floor.equals("-")) ? "" : device.floor;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.room)) {
                            oldDevice.room = (device.room.equals("-")) ? "" : device.room;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.reference1)) {
                            oldDevice.reference1 = (device.reference1.equals("-")) ? "" : device.reference1;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.reference2)) {
                            oldDevice.reference2 = (device.reference2.equals("-")) ? "" : device.reference2;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.reference3)) {
                            oldDevice.reference3 = (device.reference3.equals("-")) ? "" : device.reference3;
                            save = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.servicePartner)) {
                            oldDevice.servicePartner = (device.servicePartner.equals("-")) ? "" : device.servicePartner;
                            save = true;
                        }
                        // When updateLocationFromBFR returns true the device is marked for an SNMP
                        // set; save is not changed by it.
                        if (oldDevice.updateLocationFromBFR())
                            doSet = true;
                        if (!StringUtils.isNullOrEmpty(device.contact)) {
                            oldDevice.contact = (device.contact.equals("-")) ? "" : device.contact;
                            save = true;
                            doSet = true;
                        }
                        if (!StringUtils.isNullOrEmpty(device.printDevice.operator)) {
                            oldDevice.printDevice.operator = ((device.printDevice.operator.equals("-")) ? "" : device.printDevice.operator);
                            save = true;
                            doSet = true;
                        }
                        // Contingent values are compared directly, so unlike the text columns an
                        // imported value always replaces a differing stored one.
                        if (oldDevice.printDevice.contract.contingentMono != device.printDevice.contract.contingentMono) {
                            oldDevice.printDevice.contract.contingentMono = device.printDevice.contract.contingentMono;
                            save = true;
                        }
                        if (oldDevice.printDevice.contract.contingentColor != device.printDevice.contract.contingentColor) {
                            oldDevice.printDevice.contract.contingentColor = device.printDevice.contract.contingentColor;
                            save = true;
                        }
                        if (oldDevice.printDevice.contract.contingentThresholdMono != device.printDevice.contract.contingentThresholdMono) {
                            oldDevice.printDevice.contract.contingentThresholdMono = device.printDevice.contract.contingentThresholdMono;
                            save = true;
                        }
                        if (oldDevice.printDevice.contract.contingentThresholdColor != device.printDevice.contract.contingentThresholdColor) {
                            oldDevice.printDevice.contract.contingentThresholdColor = device.printDevice.contract.contingentThresholdColor;
                            save = true;
                        }
                        // The group column is resolved for existing devices too, creating missing
                        // groups, and an empty value moves the device to group "0".
                        String newGroup = getGroupId(impFile.get(impFile.getFieldBySourceName("groupName").getName()));
                        if (StringUtils.isNullOrEmpty(oldDevice.groupId)) {
                            oldDevice.groupId = "0";
                            save = true;
                        }
                        if (StringUtils.isNullOrEmpty(newGroup))
                            newGroup = "0";
                        if (!StringUtils.isNullOrEmpty(newGroup)) {
                            if (oldDevice.groupId.equals(newGroup) == false) {
                                oldDevice.groupId = newGroup;
                                save = true;
                            }
                        }
                        if (!armada) {
                            String recipientGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("managerGroup").getName()), impFile.get(impFile.getFieldBySourceName("managerGroupEmail").getName()), "manager");
                            if (recipientGroupId.equals(oldDevice.managerGroupId) == false) {
                                oldDevice.managerGroupId = recipientGroupId;
                                save = true;
                            }
                            recipientGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("supplyGroup").getName()), impFile.get(impFile.getFieldBySourceName("supplyGroupEmail").getName()), "supplier");
                            if (recipientGroupId.equals(oldDevice.supplyGroupId) == false) {
                                oldDevice.supplyGroupId = recipientGroupId;
                                save = true;
                            }
                            recipientGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("serviceGroup").getName()), impFile.get(impFile.getFieldBySourceName("serviceGroupEmail").getName()), "service");
                            if (recipientGroupId.equals(oldDevice.serviceGroupId) == false) {
                                oldDevice.serviceGroupId = recipientGroupId;
                                save = true;
                            }
                            recipientGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("counterRecipientGroup").getName()), impFile.get(impFile.getFieldBySourceName("counterRecipientGroupEmail").getName()), "supplier");
                            if (recipientGroupId.equals(oldDevice.counterNotificationRecipientGroupId) == false) {
                                oldDevice.counterNotificationRecipientGroupId = recipientGroupId;
                                save = true;
                            }
                            recipientGroupId = parseRecipientGroupString(impFile.get(impFile.getFieldBySourceName("clearingRecipientGroup").getName()), impFile.get(impFile.getFieldBySourceName("clearingRecipientGroupEmail").getName()), "supplier");
                            if (recipientGroupId.equals(oldDevice.counterClearingRecipientGroupId) == false) {
                                oldDevice.counterClearingRecipientGroupId = recipientGroupId;
                                save = true;
                            }
                            if (!StringUtils.isNullOrEmpty(contractTypeName)) {
                                oldDevice.contractType = (DeviceContractTypes.getByName(contractTypeName)).getValue();
                                save = true;
                            }
                            if (!device.contractNo.equals(oldDevice.contractNo)) {
                                oldDevice.contractNo = device.contractNo;
                                save = true;
                            }
                        }
                        // Devices marked for a set get the pendingSet bit when data update is
                        // allowed and they are managed; outside the server site they are also
                        // queued for setDeviceData after the file is read.
                        if ((doSet) && (AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAllowDataUpdate()) && (oldDevice.managed)) {
                            oldDevice.trackingWarningFlags |= TrackingWarningFlags.pendingSet.getValue();
                            if (!AgentManager.getInstance().isServerSite()) {
                                setDevices.add(oldDevice);
                            }
                        }
                        // Device and contract are persisted together; a failure is logged and the
                        // import goes on.
                        if (save) {
                            try {
                                oldDevice.updateTimestamp();
                                oldDevice.printDevice.contract.updateTimestamp();
                                AgentManager.getInstance().getStoreHandler(agentId).persistDevice(oldDevice);
                                AgentManager.getInstance().getStoreHandler(agentId).persistDeviceContract(oldDevice);
                            } catch (Exception ex) {
                                AgentErrorHandler.logError("Failed to save imported data", oldDevice);
                            }
                        }
                        // This warning is logged for every matched device, whether or not fields
                        // were updated.
                        LogManager.logger.getLog().warning(String.format("Device %s - %s skipped,  because it already exists", device.hostName, device.ipAddress));
                    }
                }
            }
            ((IORenderer) impFile).closeIn();

            // SNMP sets for all changed devices run in one batch after the input is closed.
            if (setDevices.count() > 0) {
                setDeviceData(setDevices, "Set Management data");
            }
            // The default result reports the number of deleted devices in missingPrintDevices;
            // when new devices exist it is replaced by the scan result, or by a count-only result
            // without NetworkManager, and the deleted count is not carried over.
            ScanResult res = new ScanResult(0, 0, -1, ThreadLocalizer.getRestLocalizer().noNewDevices);
            res.missingPrintDevices = deleted;
            if (importDevices.count() > 0) {
                if (NetworkManager.getInstance() != null) {
                    res = NetworkManager.getInstance().scanDeviceList(importDevices);
                } else {
                    res = new ScanResult(0, importDevices.size(), 0);
                }
                for (NetworkDevice d : importDevices) {
                    try {
                        ScanSettings scanSettings = new ScanSettings(AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig());
                        // New devices keep the managed flag from their row and are not forced into
                        // the new-devices group; a failure for one device is reported and the rest
                        // continue.
                        scanSettings.assignNewToGroup = false;
                        handleFoundDevice(d, d.managed, scanSettings);
                    } catch (Exception ex) {
                        AgentErrorHandler.handleException(ex, d);
                    }
                }
            }
            // The filter map is rebuilt after every successful import, so edits and deletions show
            // up as well as additions.
            buildFilterMap();
            return res;
        } else
            throw new Exception(ThreadLocalizer.getRestLocalizer().invalidInputFormat);
    }

    /**
     * Resolves a recipient group for an import row and returns its id, or "-1" when the name is
     * empty or the group is the default for groupType. A missing group is created and persisted by
     * name. Each mail entry becomes a recipient of the contact type for groupType, with supplier
     * and service both mapped to Supplier and unknown types to Other; an equal existing recipient
     * is reused and has an empty mail or company filled in, a new one is stored. The group is
     * persisted only when mail entries were given.
     */
    private String parseRecipientGroupString(String groupName, String groupEmail, String groupType) throws Exception {
        // Entry format: [Name1 Name2#Company]Mail or a plain mail address
        Pattern matchNameString = Pattern.compile("\\[{1}([^\\s#]*)[\\s]*([^#]*)[#]?([^\\]]*)\\]{1}(.*)");
        if (StringUtils.isNullOrEmpty(groupName))
            return "-1";
        String groupId = "-1";
        groupId = getRecipientGroupId(groupName);
        RecipientGroup g = AgentManager.getInstance().getContactHandler(agentId).getRecipientGroup(groupId);
        RecipientGroup old = new RecipientGroup();
        BeanUtils.copyObject(g, old);
        if (!StringUtils.isNullOrEmpty(groupEmail)) {
            // Commas preceded by a backslash do not split; after splitting, each \, is turned back
            // into a plain comma. Example: "a\,b@x, c@y" gives "a,b@x" and " c@y".
            String[] split = groupEmail.split("(?<!\\\\),");  // split all comma seperated strings, take escaped comma int attention
            for (String entry : split) {
                entry = entry.replaceAll("\\\\,", "\\,"); // replace all escaped,
                Recipient recipient = new Recipient();
                switch (groupType) {
                    case "manager":
                        recipient.contactType = ContactTypes.Manager.getValue();
                        break;
                    case "supplier":
                        recipient.contactType = ContactTypes.Supplier.getValue();
                        break;
                    case "service":
                        recipient.contactType = ContactTypes.Supplier.getValue();
                        break;
                    default:
                        recipient.contactType = ContactTypes.Other.getValue();
                        break;
                }
                recipient.setTypeDefaults();
                // Bracket form "[Name1 Name2#Company]mail": the first word up to whitespace or #
                // is name1, the rest up to # is name2, the text up to ] is company, and everything
                // after ] is the mail. Example: "[First Last#Company]m@h" gives First, Last,
                // Company and m@h. Any other entry uses the part before @ as name1 and the whole
                // entry as mail.
                Matcher matcher = matchNameString.matcher(entry.trim());
                if (matcher.find()) {
                    recipient.name1 = matcher.group(1);
                    recipient.name2 = matcher.group(2);
                    recipient.company = matcher.group(3);
                    recipient.mail = matcher.group(4);
                } else {
                    String[] split2 = entry.split("@");
                    recipient.name1 = split2[0].trim();
                    recipient.mail = entry.trim();
                }
                Recipient existing = AgentManager.getInstance().getContactHandler(agentId).getRecipients().findEqual(recipient);
                if (existing == null) {
                    AgentManager.getInstance().getStoreHandler(agentId).persistContact(recipient);
                    AgentManager.getInstance().getContactHandler(agentId).getRecipients().add(recipient);
                    g.addRecipient(recipient);
                } else {
                    // An existing recipient is added to the group and only fills fields it lacks;
                    // the group is restamped as modified.
                    g.addRecipient(existing);
                    g.updateTimestamp(); // set recipient groupgroup modified
                    boolean save = false;
                    if (StringUtils.isNullOrEmpty(existing.mail)) {
                        existing.mail = recipient.mail;
                        existing.updateTimestamp();
                        save = true;
                    }
                    if (StringUtils.isNullOrEmpty(existing.company)) {
                        existing.company = recipient.company;
                        existing.updateTimestamp();
                        save = true;
                    }
                    if (save) {
                        AgentManager.getInstance().getStoreHandler(agentId).persistContact(existing);
                    }
                }
            }
            AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(g);
        }
        // A group that is the default for its type reports "-1" even after recipients were added
        // to it.
        switch (groupType) {
            case "manager":
                if (g.isDefaultManager) {
                    groupId = "-1";
                }
                break;
            case "supplier":
                if (g.isDefaultSupply) {
                    groupId = "-1";
                }
                break;
            case "service":
                if (g.isDefaultService) {
                    groupId = "-1";
                    break;
                }
                break;
        }
        return groupId;
    }

    /**
     * Returns the trimmed name of the first recipient group, or "" when there is none or it has no
     * name; this fills the group columns that importDeviceList reads back.
     */
    public String buildGroupString(RecipientGroupList groups) {
        if (groups.size() == 0)
            return "";
        RecipientGroup group = groups.get(0);
        if (group == null)
            return "";
        if (group.groupName == null)
            return "";
        return group.groupName.trim();
    }

    /**
     * Writes the first group's recipients in the format parseRecipientGroupString reads: "[name1
     * name2#company]mail", entries joined by ", ", commas inside names and company escaped as \,.
     * Example: name1 A, name2 B, company "C,D", mail m gives "[A B#C\,D]m". Recipients without
     * mail are skipped.
     */
    public String buildMailString(RecipientGroupList groups) throws InterruptedException {
        if (groups.size() == 0)
            return "";
        RecipientGroup group = groups.get(0);
        if (group == null)
            return "";
        String res = "";
        for (Recipient r : group.getRecipients()) {
            if (!StringUtils.isNullOrEmpty(r.mail)) {
                String rec = "";
                if (res != "") {
                    rec += ", ";
                }
                rec += "[";
                if (!StringUtils.isNullOrEmpty(r.name1))
                    rec += r.name1.trim().replaceAll("\\,", "\\\\,") + " ";
                if (!StringUtils.isNullOrEmpty(r.name2))
                    rec += r.name2.trim().replaceAll("\\,", "\\\\,");
                // The company is appended after trimming, so a missing name2 leaves no space
                // before #, e.g. "[A#C]m".
                if (!StringUtils.isNullOrEmpty(r.company))
                    rec = rec.trim() + "#" + r.company.trim().replaceAll("\\,", "\\\\,");
                rec = rec.trim() + "]";
                if (!StringUtils.isNullOrEmpty(r.mail))
                    rec += r.mail.trim();
                if (!(rec.equals(", []") || rec.equals("[]"))) {
                    res += rec;
                }
            }
        }
        return res;
    }

    /**
     * Looks up a device group by name with getByNameCI and creates and persists it when missing;
     * an empty name yields null, which the import turns into group "0".
     */
    private String getGroupId(String groupName) throws Exception {
        if (StringUtils.isNullOrEmpty(groupName))
            return null;

        DeviceGroup g = getDeviceGroups().getByNameCI(groupName);
        if (g == null) {
            g = new DeviceGroup(agentId);
            g.groupName = groupName;
            getDeviceGroups().add(g);
            AgentManager.getInstance().getStoreHandler(agentId).persistDeviceGroup(g);
        }
        return g.groupId;
    }

    /**
     * Recipient-group counterpart: returns the id of the group with this name, creating, adding
     * and persisting one for this agent when missing; an empty name yields null.
     */
    private String getRecipientGroupId(String groupName) throws Exception {
        if (StringUtils.isNullOrEmpty(groupName))
            return null;
        RecipientGroup g = AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups().getByNameCI(groupName);
        if (g == null) {
            g = new RecipientGroup();
            g.groupName = groupName;
            g.agentId = agentId;
            AgentManager.getInstance().getContactHandler(agentId).getRecipientGroups().add(g);
            AgentManager.getInstance().getStoreHandler(agentId).persistRecipientGroup(g);
        }
        return g.groupId;
    }

    /**
     * Writes the filtered print devices through the DeviceList renderer template of the requested
     * type. Field values are cleared for each row, then filled from device, printDevice, group and
     * contract, followed by the contract type name and the five recipient group and mail columns
     * under the source names importDeviceList reads for non-armada files.
     */
    public void exportDeviceList(OutputStream stream, Map<String, Object> filters, String name, RenderType renderType) throws Exception {
        String defFile = "../import/DeviceList";
        FieldRenderer outFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(defFile, "", renderType);
        outFile.setReportName(name);
        ((IORenderer) outFile).openOut(stream);

        for (NetworkDevice device : getPrintDevices().getFiltered(filters)) {
            outFile.clearFieldValues();
            outFile.fillFieldValues(device, null);
            outFile.fillFieldValues(device.printDevice, null);
            // contractType is written as the DeviceContractTypes constant name rather than its
            // numeric value.
            outFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(device.contractType).name());
            outFile.fillFieldValues(device.getGroup(), null);
            outFile.fillFieldValues(device.printDevice.contract, null);
            outFile.setFieldValueBySourceName("supplyGroup", buildGroupString(device.getSupplyGroups()));
            outFile.setFieldValueBySourceName("serviceGroup", buildGroupString(device.getServiceGroups()));
            outFile.setFieldValueBySourceName("managerGroup", buildGroupString(device.getManagerGroups()));
            outFile.setFieldValueBySourceName("counterRecipientGroup", buildGroupString(device.getCounterNotificationRecipientGroups()));
            outFile.setFieldValueBySourceName("clearingRecipientGroup", buildGroupString(device.getCounterClearingRecipientGroups()));
            outFile.setFieldValueBySourceName("supplyGroupEmail", buildMailString(device.getSupplyGroups()));
            outFile.setFieldValueBySourceName("serviceGroupEmail", buildMailString(device.getServiceGroups()));
            outFile.setFieldValueBySourceName("managerGroupEmail", buildMailString(device.getManagerGroups()));
            outFile.setFieldValueBySourceName("counterRecipientGroupEmail", buildMailString(device.getCounterNotificationRecipientGroups()));
            outFile.setFieldValueBySourceName("clearingRecipientGroupEmail", buildMailString(device.getCounterClearingRecipientGroups()));
            ((IORenderer) outFile).renderLine();
        }
        ((IORenderer) outFile).closeOut();
    }

    /**
     * Writes all supply parts sorted by manufacturer and model through the SupplyParts renderer
     * template. Semicolons in both descriptions become commas, and color and type are written as
     * names in the columns loadSuppliesList maps back through TonerColors and TonerTypes.
     */
    public void exportSuppliesList(OutputStream stream, String name, RenderType renderType) throws Exception {
        String defFile = "../import/SupplyParts";

        FieldRenderer outFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(defFile, "", renderType);
        outFile.setReportName(name);
        ((IORenderer) outFile).openOut(stream);

        for (SupplyPart part : getSupplyParts().sortByManuModel()) {
            outFile.clearFieldValues();
            outFile.fillFieldValues(part, null);
            if (!StringUtils.isNullOrEmpty(part.tonerDescription)) {
                outFile.setFieldValueBySourceName("tonerDescription", part.tonerDescription.replaceAll(";", ","));
            }
            if (!StringUtils.isNullOrEmpty(part.supplyPartDescription)) {
                outFile.setFieldValueBySourceName("supplyPartDescription", part.supplyPartDescription.replaceAll(";", ","));
            }

            outFile.setFieldValueBySourceName("tonerColorDesc", part.getTonerColorName());
            outFile.setFieldValueBySourceName("tonerTypeDesc", part.getTonerTypeName());
            ((IORenderer) outFile).renderLine();
        }
        ((IORenderer) outFile).closeOut();
    }

    /**
     * For each managed device whose toner uses this part, fills the part number and description of
     * the latest order when they are empty and the order has not been sent; other orders are left
     * alone.
     */
    public void updateOpenOrders(SupplyPart part) throws Exception {
        for (NetworkDevice n : getManagedDevices()) {
            if (n.printDevice != null) {
                Toner t = n.printDevice.toners.getByPartId(part.partId);
                if (t != null) {
                    TonerOrder o = t.tonerOrders.getMaxId();
                    if (o != null && !o.tonerOrderSend) {
                        boolean save = false;
                        if (StringUtils.isNullOrEmpty(o.supplyPartNo)) {
                            o.supplyPartNo = part.supplyPartNo;
                            o.updateTimestamp();
                            save = true;
                        }
                        if (StringUtils.isNullOrEmpty(o.supplyPartDescription)) {
                            o.supplyPartDescription = part.supplyPartDescription;
                            o.updateTimestamp();
                            save = true;
                        }
                        if (save) {
                            AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(n, o);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the part to every managed toner that uses it through updateInsertPart; nothing is
     * persisted here.
     */
    public void updateSupplyInserts(SupplyPart part) throws Exception {
        for (NetworkDevice n : getManagedDevices()) {
            if (n.printDevice != null) {
                Toner t = n.printDevice.toners.getByPartId(part.partId);
                if (t != null) {
                    t.updateInsertPart(part, true);
                }
            }
        }
    }

    /**
     * Empties and nulls the cached lists, so the next getters reload from the store.
     * foundOtherDevices and tCounterNames are not set to null.
     */
    public void clearData() {
        // Lists are emptied before the fields are dropped, so callers still holding a list
        // reference see it empty. supplyFilterMap is left in place and dataLoaded stays true.
        if (managedDevices != null) {
            managedDevices.clear();
        }
        if (unmanagedDevices != null) {
            unmanagedDevices.clear();
        }
        if (missingPrintDevices != null) {
            missingPrintDevices.clear();
        }
        if (foundPrintDevices != null) {
            foundPrintDevices.clear();
        }
        if (foundOtherDevices != null) {
            foundOtherDevices.clear();
        }
        if (deviceGroups != null) {
            deviceGroups.clear();
        }
        if (supplyParts != null) {
            supplyParts.clear();
        }
        if (filterMap != null) {
            filterMap.clear();
            filterMap = null;
        }
        managedDevices = null;
        unmanagedDevices = null;
        missingPrintDevices = null;
        foundPrintDevices = null;
        deviceGroups = null;
        supplyParts = null;
        // contract is dropped as well, so the next getContract reads it from the store again.
        contract = null;
    }

    /**
     * Replaces a device with the hardware now answering at its updated address. The new address is
     * scanned; an unreachable device or a non-zero result code throws LoggedException, and
     * identical MAC and serial number throw the deviceExists message. The old device stops using a
     * license and is persisted. The new hardware's known record, found by serial then MAC in
     * managed and then unmanaged devices, is made managed and licensed and updated from the scan;
     * otherwise the scanned device is added as managed. Swap properties are then copied, persisted
     * and pushed to the printer.
     */
    public void swapDevice(NetworkDevice device) throws Exception {
        InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);
        String ipAddr = target.getHostAddress();
        DeviceList addedDevices = new DeviceList();
        NetworkDevice swapDevice = new NetworkDevice(agentId);
        swapDevice.initPrintDevice();
        swapDevice.ipAddress = ipAddr;
        swapDevice.name = swapDevice.hostName = swapDevice.ipAddress;
        swapDevice.trackingWarningFlags |= TrackingWarningFlags.NotScanned.getValue();
        addedDevices.add(swapDevice);
        ScanSettings scSettings = new ScanSettings(AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig());
        scSettings.assignNewToGroup = false;
        ScanResult res = NetworkManager.getInstance().scanDeviceList(addedDevices);
        if (!swapDevice.isReachable || res.resultCode != 0) {
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
        }
        // Both MAC and serial number must match for the swap to be refused; a single matching
        // identifier is accepted.
        if (device.macAddress.equals(swapDevice.macAddress) && device.printDevice.serialNo.equals(swapDevice.printDevice.serialNo)) {
            throw new Exception(ThreadLocalizer.getRestLocalizer().deviceExists);
        }
        device.useLicense = false;
        device.updateTimestamp();
        try {
            // The old device is persisted with useLicense off before the new one is touched, and a
            // failure aborts the swap.
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(device);
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Device.", device);
            throw ex;
        }

        NetworkDevice oldSwapDevice = getManagedDevices().getBySerialNo(swapDevice.printDevice.serialNo);
        if (oldSwapDevice == null)
            oldSwapDevice = getManagedDevices().getByMac(swapDevice.macAddress);
        if (oldSwapDevice == null)
            oldSwapDevice = getUnmanagedDevices().getBySerialNo(swapDevice.printDevice.serialNo);
        if (oldSwapDevice == null)
            oldSwapDevice = getUnmanagedDevices().getByMac(swapDevice.macAddress);
        if (oldSwapDevice != null) {
            if (!oldSwapDevice.managed) {
                oldSwapDevice.managed = true;
                getUnmanagedDevices().remove(oldSwapDevice);
                getManagedDevices().add(oldSwapDevice);
            }
            oldSwapDevice.useLicense = true;
            AgentManager.getInstance().getLicenseHandler(agentId).applyLicense(oldSwapDevice);
            oldSwapDevice.updateTimestamp();
            oldSwapDevice.updateScannedData(swapDevice);
            swapDevice = oldSwapDevice;
        } else {
            // A new device goes through addManagedDevice with assignNewToGroup off; scSettings is
            // used only here.
            addManagedDevice(swapDevice, scSettings);
        }

        // Fields annotated with DeviceSwapProperty are copied from the old device and its
        // printDevice onto the new one.
        syncSwapProperties(device, swapDevice);
        syncSwapProperties(device.printDevice, swapDevice.printDevice);

        swapDevice.updateTimestamp();
        try {
            AgentManager.getInstance().getStoreHandler(agentId).persistDevice(swapDevice);
        } catch (Exception ex) {
            AgentErrorHandler.logError("Failed to save Device.", swapDevice);
            throw ex;
        }
        // The copied data is written to the printer; updateSnmpData returns "" when its conditions
        // are not met, and its messages are dropped here.
        updateSnmpData(swapDevice);
    }

    /**
     * Copies each DeviceSwapProperty field, walking from the source's class up through its
     * superclasses; target receives values by the source's Field objects, so it needs the same
     * fields.
     */
    private void syncSwapProperties(Object source, Object target) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        for (Class<?> cls = source.getClass(); cls != null; cls = cls.getSuperclass()) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(DeviceSwapProperty.class)) {
                    BeanUtils.setProperty(target, field, BeanUtils.getProperty(source, field));
                }
            }
        }
    }

    /**
     * Builds the map on first use; the returned map is the live TreeMap, read without the lock.
     */
    public Map<String, ArrayList<String>> getFilterMap() throws Exception {
        if (filterMap == null)
            buildFilterMap();
        return filterMap;
    }

    /**
     * Runs the per-device cleanup over managed and unmanaged devices; each call takes and releases
     * the task locks on its own.
     */
    public void removeDuplicateSupplies() throws Exception {
        for (NetworkDevice d : getPrintDevices()) {
            removeDuplicateSupplies(d);
        }
    }

    /**
     * Removes extra toners that share a tonerIndex while the track, downstream and upstream task
     * locks are held; the finally releases whichever of them this thread holds.
     */
    public void removeDuplicateSupplies(NetworkDevice device) throws Exception {
        try {
            LockManager.getInstance().getTrackTaskLock();
            LockManager.getInstance().getDownstreamTaskLock();
            LockManager.getInstance().getUpstreamTaskLock();
            if (device.printDevice != null) {
                // Each snapshot entry whose index still has several toners removes one, so every
                // index ends with a single toner.
                for (Toner t : device.printDevice.toners.toArray(new Toner[device.printDevice.toners.size()])) {
                    List<Toner> sameIndexToners = device.printDevice.toners.getAllByIndex(t.tonerIndex);
                    if (sameIndexToners.size() > 1) {
                        Toner remove = null;
                        Timestamp ts = null;
                        // The toner removed is decided by the first stored level of each: a toner
                        // without one replaces the current pick, as does one whose first level is
                        // later than any seen. Example: A dated day 1 then B with none removes B;
                        // B with none then A dated day 1 removes A. Removal is from the in-memory
                        // list and the store.
                        for (Toner toner : sameIndexToners) {
                            if (remove == null) {
                                remove = toner;
                            }
                            TonerLevel level = AgentManager.getInstance().getStoreHandler(agentId).getDeviceFirstTonerLevel(device, toner);
                            if (level != null) {
                                if (ts == null) {
                                    ts = level.tonerLevelDate;
                                    remove = toner;
                                } else {
                                    if (level.tonerLevelDate.after(ts)) {
                                        ts = level.tonerLevelDate;
                                        remove = toner;
                                    }
                                }
                            } else {
                                remove = toner;
                            }
                        }
                        device.printDevice.toners.remove(remove);
                        if (remove != null)
                            AgentManager.getInstance().getStoreHandler(agentId).deleteToner(remove);
                    }
                }
            }
        } finally {
            if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().downstreamTaskLock.unlock();
            }
            if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().upstreamTaskLock.unlock();
            }
            if (LockManager.getInstance().trackTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().trackTaskLock.unlock();
            }
        }
    }
}
