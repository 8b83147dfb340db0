/*
 * Keeps network devices in a lockable list and provides lookups, filtered views, sorting, XML
 * persistence and merging with a remote device set. Most queries take the inherited read lock,
 * scan the list in order, and return either the first match or a new DeviceList of matches. Bulk
 * mutations take the write lock, while the single-element overrides synchronize on the object's
 * monitor instead. Scan lists are stored as <deviceListsPath>/<name>.xml, with names supplied by
 * getKnownDeviceLists. Sync first applies deletions in both directions, then passes each remaining
 * remote device to syncDevice, which either registers it as new or merges it into the local
 * device, with separate server-side and client-side rules.
 */
package components.agent.device.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.contacts.Location;
import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.TonerThresholdValue;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.agent.manager.AgentManager;
import components.base.mapper.XMLMapper;
import components.base.utils.BeanUtils;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.contacts.Contact;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Serialized as a root element named DeviceList; when read as JSON, unknown properties are
 * ignored, so payloads carrying extra fields still load.
 */
@XmlRootElement(name = "DeviceList")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceList extends ReadWriteLockList<NetworkDevice> {
    /**
     * Exposes the list itself under the element name data, so each device is mapped as one data
     * element of the root.
     */
    @XmlElement(name = "data")
    List<NetworkDevice> getDeviceList()
    {
        return this;
    }

    /**
     * clear, add, addAll, remove(int) and count synchronize on the list object itself; the
     * read/write lock used by the lookups is not acquired in these overrides.
     */
    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean add(NetworkDevice device) {
        return super.add(device);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends NetworkDevice> data) {
        return super.addAll(data);
    }

    /**
     * The argument is cast to NetworkDevice, so passing any other type raises ClassCastException.
     * With an empty deviceId the element equal to the argument is removed. Otherwise the stored
     * device with the same deviceId is looked up first, so a different instance describing the
     * same device still removes the stored one.
     */
    @Override
    public boolean remove(Object data) {
        NetworkDevice obj = (NetworkDevice)data;
        if (StringUtils.isNullOrEmpty(obj.deviceId)) {
            synchronized (this) {
                return super.remove(data);
            }
        } else {
            NetworkDevice objf = null;
            try {
                // The lookup takes the read lock before the monitor is entered, so finding the
                // device and removing it are two separate steps.
                objf = getById(obj.deviceId);
            } catch (InterruptedException e) {
            }
            synchronized (this) {
                return super.remove(objf);
            }
        }
    }
    /**
     * Always matches by deviceId, even when it is empty, and lets InterruptedException from the
     * lookup reach the caller; syncDevice uses it to move a device between the managed and
     * unmanaged lists.
     */
    public boolean removeById(Object data) throws InterruptedException {
        NetworkDevice obj = (NetworkDevice)data;
        NetworkDevice objf = getById(obj.deviceId);
        synchronized (this) {
            return super.remove(objf);
        }
    }

    @Override
    public synchronized NetworkDevice remove(int index) {
        return super.remove(index);
    }

    /**
     * Returns size() while holding the list's monitor.
     */
    public synchronized int count()
    {
        return super.size();
    }

    /**
     * True when at least one device has fetchColorLevelCounters set; an empty list gives false.
     * The loop never stops early, so every device is visited.
     */
    public boolean isFetchColorLevelCountersEnabled() throws InterruptedException {
        getReadLock();
        try {
            boolean result = false;
            for(NetworkDevice n : this) {
                result |= n.isFetchColorLevelCounters();
            }
            return result;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Same OR-accumulation as above, over the extended-counter flag; an empty list gives false.
     */
    public boolean isFetchExtendedCountersEnabled() throws InterruptedException {
        getReadLock();
        try {
            boolean result = false;
            for(NetworkDevice n : this) {
                result |= n.isFetchExtendedCounters();
            }
            return result;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * True if any device has useStatusWidget set; false for an empty list.
     */
    public boolean isServiceWidgetUsed() throws InterruptedException {
        getReadLock();
        try {
            boolean result = false;
            for(NetworkDevice n : this) {
                result |= n.useStatusWidget;
            }
            return result;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * MAC addresses are compared case-insensitively by lower-casing both sides, so "AA:BB" finds a
     * device stored with "aa:bb". Devices without a MAC are skipped, and a null or empty argument
     * returns null without locking.
     */
    public NetworkDevice getByMac(String mac) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(mac))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (!StringUtils.isNullOrEmpty(n.macAddress) && n.macAddress.toLowerCase().equals(mac.toLowerCase()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Exact, case-sensitive comparison that returns the first match or null. Every element needs a
     * non-null deviceId, because equals is called on it. remove, replaceDevice, deleteDevice,
     * syncDevice and both Sync methods rely on this lookup.
     */
    public NetworkDevice getById(String deviceId) throws InterruptedException {
        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (n.deviceId.equals(deviceId))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Compares case-insensitively against the print device's serviceId and skips devices without a
     * print device. The argument must be non-null, because equalsIgnoreCase is called on it.
     */
    public NetworkDevice getByServiceId(String serviceId) throws InterruptedException {
        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (n.printDevice != null && serviceId.equalsIgnoreCase(n.printDevice.serviceId))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * The index is looked up under the write lock. An unknown id gives idx -1 and leaves the list
     * unchanged.
     */
    public void replaceDevice(NetworkDevice networkDevice) throws InterruptedException {
        getWriteLock();
        try {
            int idx = indexOf(getById(networkDevice.deviceId));
            if (idx > -1) {
                remove(idx);
                // Removing at idx and inserting at the same idx keeps the replacement in the old
                // device's position, so an existing sort order is preserved.
                add(idx, networkDevice);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * The device is looked up by id before the write lock is taken, then flagged deleted and
     * removed. The flag stays on the object after removal, so other holders of the same instance
     * can skip it. The id must be present, because the found device is dereferenced without a null
     * check.
     */
    public void deleteDevice(NetworkDevice networkDevice) throws InterruptedException {
        NetworkDevice device = getById(networkDevice.deviceId);
        getWriteLock();
        try {
            device.deleted = true;
            int idx = indexOf(device);
            if (idx > -1) {
                remove(idx);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Hostnames match case-insensitively, as with getByMac; entries without a hostname are
     * skipped.
     */
    public NetworkDevice getByHostname(String hostname) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(hostname))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (!StringUtils.isNullOrEmpty(n.hostName) && n.hostName.toLowerCase().equals(hostname.toLowerCase()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public NetworkDevice getByIp(String ip) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(ip))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (!StringUtils.isNullOrEmpty(n.ipAddress) && n.ipAddress.toLowerCase().equals(ip.toLowerCase()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Same matching as getByIp, but only devices with useLicense set qualify; an unlicensed device
     * with the same address is passed over and the scan continues.
     */
    public NetworkDevice getLicensedByIp(String ip) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(ip))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (!StringUtils.isNullOrEmpty(n.ipAddress) && n.useLicense && n.ipAddress.toLowerCase().equals(ip.toLowerCase()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Serial numbers are trimmed on both sides and compared case-sensitively, so " AB12 " finds
     * "AB12". Devices without a print device or serial number are skipped.
     */
    public NetworkDevice getBySerialNo(String serialNo) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(serialNo))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (n.printDevice != null && n.printDevice.serialNo != null && n.printDevice.serialNo.trim().equals(serialNo.trim()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Uses the contract number held on the device itself, trimmed on both sides and compared
     * case-sensitively.
     */
    public NetworkDevice getByContractNo(String contractNo) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(contractNo))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (n.contractNo != null && n.contractNo.trim().equals(contractNo.trim()))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Exact comparison against the print device's localDeviceId, skipping devices that have none.
     */
    public NetworkDevice getByLocalDeviceId(String localDeviceId) throws InterruptedException {
        if (StringUtils.isNullOrEmpty(localDeviceId))
            return null;

        getReadLock();
        try {
            for(NetworkDevice n : this) {
                if (n.printDevice != null && n.printDevice.localDeviceId != null && n.printDevice.localDeviceId.equals(localDeviceId))
                    return n;
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Collects every device whose groupId equals the argument into a new DeviceList. An empty
     * list, never null, means no match. Elements need a non-null groupId.
     */
    public DeviceList getByGroupId(String groupId) throws InterruptedException {
        DeviceList resList = new DeviceList();
        getReadLock();
        try {
            for (NetworkDevice n : this) {
                if (n.groupId.equals(groupId))
                    resList.add(n);
            }
            return resList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Both manufacturer and model must match case-insensitively, and devices missing either value
     * are skipped. Both arguments must be non-null, because they are lower-cased.
     */
    public DeviceList getByModel(String manufacturer, String model) throws InterruptedException {
        DeviceList resList = new DeviceList();
        getReadLock();
        try {
            for (NetworkDevice n : this) {
                if (!StringUtils.isNullOrEmpty(n.manufacturer) && n.manufacturer.toLowerCase().equals(manufacturer.toLowerCase()) &&
                        !StringUtils.isNullOrEmpty(n.model) && n.model.toLowerCase().equals(model.toLowerCase()))
                    resList.add(n);
            }
            return resList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Case-insensitive manufacturer match. It runs without taking the read lock, and the argument
     * must be non-null.
     */
    public DeviceList getByManufacturer(String manufacturer) {
        DeviceList resList = new DeviceList();
        for (NetworkDevice n: this) {
            if (!StringUtils.isNullOrEmpty(n.manufacturer) && n.manufacturer.toLowerCase().equals(manufacturer.toLowerCase()))
                resList.add(n);
        }
        return resList;
    }

    /**
     * Matches each device's contact id exactly, without taking the read lock. Every device's
     * getContact must return a non-null contact.
     */
    public DeviceList getByLocationId(String locationId) throws InterruptedException {
        DeviceList resList = new DeviceList();
        for (NetworkDevice n: this) {
            if (n.getContact().contactId.equals(locationId))
                resList.add(n);
        }
        return resList;
    }

    /**
     * The path is <deviceListsPath>/<filename>.xml, and filename may include a subfolder, so
     * "sub/netscan_1" is written to <deviceListsPath>/sub/netscan_1.xml. Output goes through a
     * 65536-sized buffer, and the monitor keeps list changes made through the synchronized
     * overrides out during the write.
     */
    public synchronized void saveDeviceList(String filename, String agentId) throws XMLStreamException, IOException {
        String path = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceListsPath() + "/" + filename + ".xml";
        XMLMapper.toXMLFileBuffered(this, path, 65536);
    }

    /**
     * An empty or null filename returns a new empty list without reading disk; this is also what
     * loadLastDeviceList yields when getLastScanFile finds no scan file.
     */
    public static DeviceList loadDeviceList(String filename, String agentId) throws XMLStreamException, IOException {
        if (StringUtils.isNullOrEmpty(filename))
            return new DeviceList();
        String path = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceListsPath() + "/" + filename + ".xml";
        return XMLMapper.fromXMLFile(path, DeviceList.class);
    }

    /**
     * Loads whichever name getLastScanFile selects, using the same path rule as loadDeviceList.
     */
    public static DeviceList loadLastDeviceList(String agentId) throws XMLStreamException, IOException {
        String filename = getLastScanFile(agentId);
        return loadDeviceList(filename, agentId);
    }

    /**
     * Sorts the known names in reverse String order and takes the first, which is the greatest
     * name. Given "netscan_a" and "dir/netscan_b", "netscan_a" is chosen because 'n' sorts after
     * 'd'. Returns "" when there are none.
     */
    private static String getLastScanFile(String agentId)
    {
        String filename = "";
        List<String> deviceLists = getKnownDeviceLists(agentId);
        if (deviceLists.size() > 0) {
            Comparator<String> comparator = Collections.reverseOrder();
            Collections.sort(deviceLists, comparator);
            filename = deviceLists.get(0);
        }
        return filename;
    }

    /**
     * Scans deviceListsPath and its direct subfolders for files whose names start with netscan_
     * and whose extension is xml, and returns them without the extension. Entries from a subfolder
     * are prefixed with the folder name and "/", matching the path rule of loadDeviceList. The
     * result is empty when the folder does not exist.
     */
    public static List<String> getKnownDeviceLists(String agentId)
    {
        List<String> resultList = new ArrayList<String>();

        File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceListsPath());
        // Directories are accepted here so that the loop below can descend into them one level.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return true;
                if (pathname.isFile() && pathname.getName().startsWith("netscan_") && PathUtils.getFileExtension(pathname).equals("xml"))
                    return true;
                return false;
            }
        };
        // The inner filter accepts files only, so folders nested deeper than one level are never
        // scanned.
        FileFilter filter2 = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && pathname.getName().startsWith("netscan_") && PathUtils.getFileExtension(pathname).equals("xml"))
                    return true;
                return false;
            }
        };

        if (folder != null && folder.exists()) {
            for (File path : folder.listFiles(filter)) {
                if (path.isFile())
                    resultList.add(PathUtils.getFileWithoutExtension(path));
                if (path.isDirectory()) {
                    // Each file found in the subfolder is listed as folder/name, for example
                    // "sub/netscan_1".
                    for (File path2 : path.listFiles(filter2)) {
                        if (path2.isFile())
                            resultList.add(PathUtils.getFileWithoutExtension(path) + "/" + PathUtils.getFileWithoutExtension(path2));
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * A null login, or one with no groups, gets this same list rather than a new one. Otherwise a
     * device is added once for each of the login's group ids it equals, so a repeated id in
     * getGroupIds adds the device more than once.
     */
    public DeviceList getByUser(UserLogin login) throws InterruptedException {
        if (login == null)
            return this;
        if (!login.hasGroups())
            return this;

        DeviceList resList = new DeviceList();
        getReadLock();
        try {
            for (NetworkDevice n : this) {
                for (String groupId : login.getGroupIds()) {
                    if (n.groupId.equals(groupId))
                        resList.add(n);
                }
            }
            return resList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Each filter is read from the map through toString. A missing key means no restriction, and
     * the map itself must be non-null. Filters are checked in order, and the first one that fails
     * skips the device. Surviving devices are added directly when there is no search value,
     * otherwise only if a search field matches.
     */
    public DeviceList getFiltered(Map<String, Object> filters) throws InterruptedException {

        String groupId = "-1";
        boolean showAll = true;
        boolean showOffline = true;
        boolean showInactive = true;
        // Boolean.parseBoolean treats any text other than "true", in any case, as false.
        if (filters.get("showAll") != null)
            showAll = Boolean.parseBoolean(filters.get("showAll").toString());
        if (filters.get("showOffline") != null)
            showOffline = Boolean.parseBoolean(filters.get("showOffline").toString());
        if (filters.get("showInactive") != null)
            showInactive = Boolean.parseBoolean(filters.get("showInactive").toString());
        String manufacturer = filters.get("manufacturer") == null ? "" : filters.get("manufacturer").toString();
        String model = filters.get("model") == null ? "" : filters.get("model").toString();
        // A missing groupId gives "-1", and an empty one also stays at "-1" through the check
        // below; either way there is no group restriction.
        String group = filters.get("groupId") == null ? "-1" : filters.get("groupId").toString();
        String locationId = filters.get("locationId") == null ? "" : filters.get("locationId").toString();
        String agentId = filters.get("agentId") == null ? "-1" : filters.get("agentId").toString();
        String deviceId = filters.get("deviceId") == null ? "-1" : filters.get("deviceId").toString();
        // The contract type is parsed with Integer.parseInt, so non-numeric text throws
        // NumberFormatException before any device is scanned.
        int contractType = filters.get("contractType") == null ? -1 : Integer.parseInt(filters.get("contractType").toString());
        if (!StringUtils.isNullOrEmpty(group))
            groupId = group;
        String searchValue = filters.get("searchValue") == null ? "" : filters.get("searchValue").toString();

        DeviceList resList = new DeviceList();
        getReadLock();
        try {
            for (NetworkDevice n : this) {

                // With showAll false, a device is kept only if its status is 3 or 5, it has
                // critical alerts, or, when showOffline is set, its status is 0 or 99. This branch
                // needs a non-null printDevice.
                if (!showAll) {
                    boolean test = false;
                    if (showOffline)
                        test |= (n.printDevice.deviceStatus == 0 || n.printDevice.deviceStatus == 99);
                    test |= (n.printDevice.deviceStatus == 3);
                    test |= (n.printDevice.deviceStatus == 5);
                    test |= (n.printDevice.alerts.hasCriticalAlerts());

                    if (!test)
                        continue;
                }

                // Inactive devices are dropped only when showInactive is false.
                if (!showInactive && n.inactive)
                    continue;
                // When a manufacturer filter is given, devices without a manufacturer are dropped.
                if (!StringUtils.isNullOrEmpty(manufacturer) && StringUtils.isNullOrEmpty(n.manufacturer))
                    continue;
                if (!StringUtils.isNullOrEmpty(manufacturer) && !StringUtils.isNullOrEmpty(n.manufacturer)) {
                    // The device value is upper-cased but the filter is used as given, so the
                    // filter must already be upper case: "HP" matches a device with "hp", while
                    // "hp" matches nothing.
                    if (!n.manufacturer.toUpperCase().equals(manufacturer))
                        continue;
                }
                if (!StringUtils.isNullOrEmpty(model) && StringUtils.isNullOrEmpty(n.model))
                    continue;
                // The model filter follows the same rule as manufacturer: devices without a model
                // are dropped, and the filter must already be upper case.
                if (!StringUtils.isNullOrEmpty(model) && !StringUtils.isNullOrEmpty(n.model) && !n.model.toUpperCase().equals(model))
                    continue;
                // The group filter is an exact match on the device's groupId.
                if (!groupId.equals("-1")) {
                    if (!n.groupId.equals(groupId))
                        continue;
                }
                // An agentId of "-1" or "" disables the agent filter.
                if (!agentId.equals("-1") && !agentId.equals("")) {
                    if (!n.agentId.equals(agentId))
                        continue;
                }
                // A contract type of -1 means no restriction; any other value must equal the
                // device's contractType exactly.
                if (contractType != -1) {
                    if (n.contractType != contractType)
                        continue;
                }
                // An empty locationId disables this check. "-1" keeps only devices whose contact
                // has the fixed id written below, and any other value must equal the contact id
                // exactly.
                if (!locationId.equals("")) {
                    Contact c = n.getContact();
                    if (!locationId.equals("-1")) {
                        if (!c.contactId.equals(locationId))
                            continue;
                    }  else {
                        if (!c.contactId.equals("22222222222222222222222222222222"))
                            continue;
                    }
                }

                if (!deviceId.equals("-1")) {
                    if (!n.deviceId.equals(deviceId))
                        continue;
                }

                // The search value is matched against device properties first and print-device
                // properties second, and the device is added at most once.
                if (!StringUtils.isNullOrEmpty(searchValue)) {
                    // fields1 are read from the device with BeanUtils.getProperty; fields2 from
                    // its printDevice.
                    String[] fields1 = {"name", "ipAddress", "hostName", "location", "macAddress", "contractNo", "customerNo", "customerName", "deviceId", "servicePartner", "reference1", "reference2", "reference3"};
                    String[] fields2 = {"serviceId", "serialNo","inventoryNo", "costCentre", "printerName", "operator" };
                    boolean breakIt = false;
                    for(String field : fields1) {
                        try {
                            String value = (String)BeanUtils.getProperty(n, field);
                            if (value.matches("(?i).*" + Pattern.quote(searchValue) + ".*")) {
                                resList.add(n);
                                // breakIt stops after the first hit, so the device is not added
                                // again and fields2 are not searched.
                                breakIt = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (!breakIt) {
                        for(String field : fields2) {
                            try {
                                String value = (String)BeanUtils.getProperty(n.printDevice, field);
                                if (value.matches("(?i).*" + Pattern.quote(searchValue) + ".*")) {
                                    resList.add(n);
                                    breakIt = true;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                } else
                    resList.add(n);
            }
            return resList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Only the map's first entry is used, with the key as the sort property and the value as the
     * direction. Each iterator() call starts over, so both reads return that same entry. An empty
     * map throws NoSuchElementException.
     */
    public void sortBy(Map<String,String> sort) throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this,  new StringSortComparator(sort.entrySet().iterator().next().getKey(), sort.entrySet().iterator().next().getValue()));
        } finally {
            releaseWriteLock();
        }
    }

    public void sortByIpAsc() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<NetworkDevice>() {
                @Override
                public int compare(NetworkDevice o1, NetworkDevice o2) {
                    return o1.ipAddress.compareTo(o2.ipAddress);
                }
            });
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Every case reduces both devices to strings val1 and val2, which start as "", and compares
     * them as text. Numbers are left-padded with zeros to 12 characters, so text order follows
     * numeric order for non-negative values of up to 12 digits. Missing data leaves "", which
     * sorts first in ascending order. This is an inner class, so it needs an enclosing DeviceList
     * instance.
     */
    public class StringSortComparator implements Comparator<NetworkDevice> {
        private String property;
        private String direction;

        public StringSortComparator(String property, String direction) {
            this.property = property;
            this.direction = direction;
        }

        @Override
        public int compare(NetworkDevice o1, NetworkDevice o2) {
            String val1 = "";
            String val2 = "";

            switch (property){
                // Each device gets a numeric score. The flag checks run in a fixed order and every
                // later match overwrites the earlier score, so the last set flag in this order
                // wins. A device with both TonerChangeSupressed and NoLicense scores 14000, and a
                // device with no flags starts at 0.
                case "isReachable":
                    int s1 = 0;
                    int s2 = 0;

                    if ((o1.trackingWarningFlags & TrackingWarningFlags.TonerChangeSupressed.getValue()) > 0)
                        s1 = 7000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.TonerChangeSupressed.getValue()) > 0)
                        s2 = 7000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.TonerOrderSupressed.getValue()) > 0)
                        s1 = 8000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.TonerOrderSupressed.getValue()) > 0)
                        s2 = 8000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.TonerLevelsInconsistent.getValue()) > 0)
                        s1 = 9000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.TonerLevelsInconsistent.getValue()) > 0)
                        s2 = 9000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.Mac.getValue()) > 0)
                        s1 = 11000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.Mac.getValue()) > 0)
                        s2 = 11000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0)
                        s1 = 12000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0)
                        s2 = 12000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.GenericDefinition.getValue()) > 0)
                        s1 = 13000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.GenericDefinition.getValue()) > 0)
                        s2 = 13000;
                    if ((o1.trackingWarningFlags & TrackingWarningFlags.NoLicense.getValue()) > 0)
                        s1 = 14000;
                    if ((o2.trackingWarningFlags & TrackingWarningFlags.NoLicense.getValue()) > 0)
                        s2 = 14000;

                    // The status is then added: +10000 without a print device, +5 for -1, +10 for
                    // 0, +20 for 3, +100 for 5, and the status value itself otherwise. NoLicense
                    // with status 3 gives 14020, and status 99 with no flags gives 99, which ranks
                    // between 20 and 100.
                    if (o1.printDevice == null)
                        s1 = s1 + 10000;
                    else {
                        switch (o1.printDevice.deviceStatus) {
                            case -1: s1 = s1 + 5; break;
                            case 0: s1 = s1 + 10; break;
                            case 3: s1 = s1 + 20; break;
                            case 5: s1 = s1 + 100; break;
                            default: s1 = s1 + o1.printDevice.deviceStatus;
                        }
                    }

                    if (o2.printDevice == null)
                        s2 = s2 + 10000;
                    else {
                        switch (o2.printDevice.deviceStatus) {
                            case -1: s2 = s2 + 5; break;
                            case 0: s2 = s2 + 10; break;
                            case 3: s2 = s2 + 20; break;
                            case 5: s2 = s2 + 100; break;
                            default: s2 = s2 + o2.printDevice.deviceStatus;
                        }
                    }
                    // Zero-padding to 12 digits makes the text comparison below follow the numeric
                    // scores.
                    val1 = String.format("%012d", s1);
                    val2 = String.format("%012d", s2);
                    break;

                case "ipaddress":
                    try {
                        String ip1 = (String) BeanUtils.getProperty(o1, property);
                        String ip2 = (String) BeanUtils.getProperty(o2, property);

                        if (!StringUtils.isNullOrEmpty(ip1)) {
                            String ips1[] = ip1.split("\\.");
                            val1 = String.format("%3s.%3s.%3s.%3s", ips1[0], ips1[1], ips1[2], ips1[3]);
                        }
                        if (!StringUtils.isNullOrEmpty(ip2)) {
                            String ips2[] = ip2.split("\\.");
                            val2 = String.format("%3s.%3s.%3s.%3s", ips2[0], ips2[1], ips2[2], ips2[3]);
                        }
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                    }

                    break;

                // A "p" prefix selects the PeriodSum counter, a "t" prefix the TotalSum counter,
                // and the bare name getMaxCounter() with no type. The printerTotal field of the
                // chosen counter is compared.
                case "pprinterTotal":
                case "tprinterTotal":
                case "printerTotal": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("pprinterTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tprinterTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("pprinterTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tprinterTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.printerTotal), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.printerTotal), "0", 12);
                    break;
                }
                // Same prefix rule as the printer totals, comparing copierTotal.
                case "pcopierTotal":
                case "tcopierTotal":
                case "copierTotal": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("pcopierTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tcopierTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("pcopierTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tcopierTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.copierTotal), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.copierTotal), "0", 12);
                    break;
                }
                // Same prefix rule, comparing faxTotal.
                case "pfaxTotal":
                case "tfaxTotal":
                case "faxTotal": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("pfaxTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tfaxTotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("pfaxTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tfaxTotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.faxTotal), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.faxTotal), "0", 12);
                    break;
                }
                // Same prefix rule, comparing the counter's total field.
                case "ttotal":
                case "ptotal":
                case "total": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("ptotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("ttotal"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("ptotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("ttotal"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.total), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.total), "0", 12);
                    break;
                }
                // Always uses getMaxCounter() without a counter type and compares lifeCount.
                case "lifeCount": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.lifeCount), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.lifeCount), "0", 12);
                    break;
                }
                // Same prefix rule, comparing pagesTotalA3.
                case "ppagesTotalA3":
                case "tpagesTotalA3":
                case "pagesTotalA3": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("ppagesTotalA3"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tpagesTotalA3"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("ppagesTotalA3"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tpagesTotalA3"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.pagesTotalA3), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.pagesTotalA3), "0", 12);
                    break;
                }
                // Same prefix rule, comparing pagesTotalA4.
                case "ppagesTotalA4":
                case "tpagesTotalA4":
                case "pagesTotalA4": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.equals("ppagesTotalA4"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tpagesTotalA4"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.equals("ppagesTotalA4"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.equals("tpagesTotalA4"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null)
                        val1 = StringUtils.padLeft(String.valueOf(c1.pagesTotalA4), "0", 12);
                    if (c2 != null)
                        val2 = StringUtils.padLeft(String.valueOf(c2.pagesTotalA4), "0", 12);
                    break;
                }
                // Group names are compared as returned, so both must be non-null.
                case "groupName":
                    val1 = o1.getGroupName();
                    val2 = o2.getGroupName();
                    break;
                // Devices without a print device keep "" for the minimum supply level.
                case "minSupplyLevel":
                    if (o1.printDevice != null)
                        val1 = String.valueOf(o1.printDevice.getMinSupplyLevel());
                    if (o2.printDevice != null)
                        val2 = String.valueOf(o2.printDevice.getMinSupplyLevel());
                    break;
                // fullModel results are compared as returned and must be non-null.
                case "fullModel":
                    val1 = o1.fullModel();
                    val2 = o2.fullModel();
                    break;

                // Names starting with "p" use PeriodSum and names starting with "tt" use TotalSum.
                // "totalColorLevel1" starts with "t" but not "tt", so it uses getMaxCounter().
                // "ptotalColorLevel2" reads totalColorLevel2 from the PeriodSum counter.
                case "totalColorLevel0":
                case "totalColorLevel1":
                case "totalColorLevel2":
                case "totalColorLevel3":
                case "ptotalColorLevel0":
                case "ptotalColorLevel1":
                case "ptotalColorLevel2":
                case "ptotalColorLevel3":
                case "ttotalColorLevel0":
                case "ttotalColorLevel1":
                case "ttotalColorLevel2":
                case "ttotalColorLevel3": {
                    PrintCounter c1 = null;
                    PrintCounter c2 = null;
                    try {
                        if (o1.printDevice != null) {
                            if (property.startsWith("p"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.startsWith("tt"))
                                c1 = o1.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c1 = o1.printDevice.counters.getMaxCounter();
                        }
                        if (o2.printDevice != null) {
                            if (property.startsWith("p"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.PeriodSum);
                            else if (property.startsWith("tt"))
                                c2 = o2.printDevice.counters.getMaxCounter(CounterTypes.TotalSum);
                            else
                                c2 = o2.printDevice.counters.getMaxCounter();
                        }
                    } catch (InterruptedException e) {
                    }
                    if (c1 != null) {
                        // The suffix selects the field, and any name not ending in Level0, Level1
                        // or Level2 reads totalColorLevel3.
                        if (property.endsWith("Level0"))
                            val1 = StringUtils.padLeft(String.valueOf(c1.totalColorLevel0), "0", 12);
                        else if (property.endsWith("Level1"))
                            val1 = StringUtils.padLeft(String.valueOf(c1.totalColorLevel1), "0", 12);
                        else if (property.endsWith("Level2"))
                            val1 = StringUtils.padLeft(String.valueOf(c1.totalColorLevel2), "0", 12);
                        else
                            val1 = StringUtils.padLeft(String.valueOf(c1.totalColorLevel3), "0", 12);
                    }
                    if (c2 != null) {
                        if (property.endsWith("Level0"))
                            val2 = StringUtils.padLeft(String.valueOf(c2.totalColorLevel0), "0", 12);
                        else if (property.endsWith("Level1"))
                            val2 = StringUtils.padLeft(String.valueOf(c2.totalColorLevel1), "0", 12);
                        else if (property.endsWith("Level2"))
                            val2 = StringUtils.padLeft(String.valueOf(c2.totalColorLevel2), "0", 12);
                        else
                            val2 = StringUtils.padLeft(String.valueOf(c2.totalColorLevel3), "0", 12);
                    }
                    break;
                }

                // The property is looked up on the device first; NoSuchFieldException retries on
                // the print device, while IllegalAccessException leaves "". A null property value
                // also leaves "".
                default:
                    try {
                        Object op1 = BeanUtils.getProperty(o1, property);
                        Object op2 = BeanUtils.getProperty(o2, property);
                        if (op1 != null)
                            val1 = op1.toString();
                        if (op2 != null)
                            val2 = op2.toString();
                    } catch (IllegalAccessException e) {
                    } catch (NoSuchFieldException e) {
                        try {
                            Object op1 = BeanUtils.getProperty(o1.printDevice, property);
                            Object op2 = BeanUtils.getProperty(o2.printDevice, property);
                            if (op1 != null)
                                val1 = op1.toString();
                            if (op2 != null)
                                val2 = op2.toString();
                        } catch (IllegalAccessException | NoSuchFieldException e1) {
                        }
                    }
            }
            // "ASC" in any case sorts ascending. Any other direction, including "" or "DESC",
            // sorts descending by swapping the operands.
            if (direction.toUpperCase().equals("ASC"))
                return val1.compareTo(val2);
            else
                return val2.compareTo(val1);
        }
    }

    /**
     * The write lock is held for the whole loop. An exception from one device ends the loop after
     * earlier devices were already changed, and the lock is still released.
     */
    public void removeRecipientGroup(RecipientGroup recipientGroup) throws Exception {
        getWriteLock();
        try {
            for(NetworkDevice device : this)
                device.removeRecipientGroup(recipientGroup);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Same pattern as removeRecipientGroup, removing the location from every device.
     */
    public void removeLocation(Location location) throws Exception {
        getWriteLock();
        try {
            for(NetworkDevice device : this)
                device.removeLocation(location);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Same pattern, removing the toner threshold value from every device.
     */
    public void removeTonerThresholdValue(TonerThresholdValue threshold) throws Exception {
        getWriteLock();
        try {
            for(NetworkDevice device : this)
                device.removeTonerThresholdValue(threshold);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Runs three phases in order: remote deletions applied here, local deletions applied to
     * remoteList, then each surviving remote device merged through syncDevice. Every deletion is
     * handled in its own try block, so one failure is reported and the rest continue.
     */
    public void Sync(DeviceList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler,
                     boolean serverSide) throws Exception {


        // first apply the remote deletions locally
        for (ObjectChange item : remoteChanges.getDeletions("NetworkDevice")) {
            NetworkDevice object = null;
            try {
                // A device deleted remotely is removed from the store, its license is released,
                // and it is deleted from the managed or unmanaged device list chosen by its
                // managed flag.
                object = getById(item.objectId);
                if (object != null) {
                    agentHandler.getStoreHandler().deleteDevice(object);
                    agentHandler.licenseHandler.removeLicense(object);
                    if (object.managed) {
                        agentHandler.deviceHandler.getManagedDevices().deleteDevice(object);
                    } else {
                        agentHandler.deviceHandler.getUnmanagedDevices().deleteDevice(object);
                    }
                }
                // It is also removed from remoteList, so the compare loop does not register it
                // again as an unknown device.
                object = remoteList.getById(item.objectId);
                if (object != null) {
                    remoteList.deleteDevice(object);
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        if (remoteList != null) {

            // then apply the local deletions to the remote list
            for (ObjectChange item : localChanges.getDeletions("NetworkDevice")) {
                NetworkDevice object = null;
                try {
                    object = remoteList.getById(item.objectId);
                    if (object != null) {
                        remoteList.deleteDevice(object);
                    }
                } catch (Exception e) {
                    AgentErrorHandler.handleException(e);
                }
            }
            // now compare lists
            for (NetworkDevice remote : remoteList) {
                // Skips any device still flagged by deleteDevice.
                if (remote.deleted)
                    continue;
                syncDevice(remote, localChanges, remoteChanges, agentHandler, serverSide);
            }
        }
    }

    /**
     * The remote side is given only as device ids, and each remote device is loaded from
     * <deviceDataPath>/<id>.xml only when it is compared, so only one loaded remote device is held
     * at a time.
     */
    public void Sync(List<String> remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler,
                     boolean serverSide, String deviceDataPath) throws Exception {

        // first apply the remote deletions locally
        for (ObjectChange item : remoteChanges.getDeletions("NetworkDevice")) {
            NetworkDevice object = null;
            try {
                object = getById(item.objectId);
                if (object != null) {
                    agentHandler.getStoreHandler().deleteDevice(object);
                    agentHandler.licenseHandler.removeLicense(object);
                    if (object.managed) {
                        agentHandler.deviceHandler.getManagedDevices().deleteDevice(object);
                    } else {
                        agentHandler.deviceHandler.getUnmanagedDevices().deleteDevice(object);
                    }
                }
                // List.remove(Object) removes only the first occurrence of the id.
                if (remoteList != null && remoteList.contains(item.objectId)) {
                    remoteList.remove(item.objectId);
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        if (remoteList != null) {

            // then apply the local deletions to the remote list
            for (ObjectChange item : localChanges.getDeletions("NetworkDevice")) {
                try {
                    // Drops ids deleted on this side before the compare loop, as in the DeviceList
                    // overload.
                    if (remoteList.contains(item.objectId)) {
                        remoteList.remove(item.objectId);
                    }
                } catch (Exception e) {
                    AgentErrorHandler.handleException(e);
                }
            }
            // now compare lists
            for (String deviceId : remoteList) {
                try {
                    // With deviceDataPath "/data" and id "abc", the file read is "/data/abc.xml".
                    // A null result skips the id.
                    NetworkDevice remote = agentHandler.deviceHandler.loadDeviceFile(deviceDataPath + "/" + deviceId + ".xml");
                    if (remote != null) {
                        syncDevice(remote, localChanges, remoteChanges, agentHandler, serverSide);
                    }
                    // Drops the loaded device before the next id is loaded.
                    remote = null;
                } catch (Exception e) {
                    // A failed load or merge is reported, and the loop moves on to the next id.
                    AgentErrorHandler.handleException(e);
                }
            }
        }
    }

    private void syncDevice(NetworkDevice remote, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler,
                            boolean serverSide) throws Exception {
        remote.setParent(remote);

        // The local counterpart is found by deviceId in this list; null means the device is new
        // here.
        NetworkDevice local = getById(remote.deviceId);

        if (local == null) {
            // unknown device, persist it and add it to the device lists
            try {
                // The contract is stamped with the device id before persisting, so the remote
                // device must have a print device and a contract.
                remote.printDevice.contract.deviceId = remote.deviceId;
                // The device, its toner changes and its toner change requests are stored before
                // the device is added to a device list.
                agentHandler.getStoreHandler().persistDeviceFull(remote);
                agentHandler.getStoreHandler().persistTonerChanges(remote);
                agentHandler.getStoreHandler().persistTonerChangeRequests(remote);
                // The managed flag decides which of the two device lists receives the new device.
                if (remote.managed)
                    agentHandler.deviceHandler.getManagedDevices().add(remote);
                else
                    agentHandler.deviceHandler.getUnmanagedDevices().add(remote);
                // sync child objects
                remote.getWriteLock(LogManager.logger.getLogSync());
                // While remote's write lock is held, each child collection that exists is synced
                // with itself as the source, passing the same flags the existing-device path uses.
                if (remote.printDevice.inputTrays != null)
                    remote.printDevice.inputTrays.sync(remote.printDevice.inputTrays, serverSide);
                if (remote.printDevice.outputTrays != null)
                    remote.printDevice.outputTrays.sync(remote.printDevice.outputTrays, serverSide);
                if (remote.printDevice.counters != null)
                    remote.printDevice.counters.sync(remote.printDevice.counters);
                if (remote.printDevice.toners != null)
                    remote.printDevice.toners.sync(remote.printDevice.toners, localChanges, remoteChanges, agentHandler, serverSide);
            } finally {
                remote.releaseWriteLock(LogManager.logger.getLogSync());
            }
        } else {
            // existing device
            boolean managed = local.managed;

            if (serverSide) {
                // keep the local contract if the remote one has none
                if (StringUtils.isNullOrEmpty(remote.printDevice.contract.contractId))
                    remote.printDevice.contract = local.printDevice.contract;

                // check changes for changeable properties
                if (remote.syncPropertyChanges(local, localChanges, remoteChanges))
                    remote.updateMaxTimestamp(local.recordTimestamp);

                // copy device data
                local.getWriteLock(LogManager.logger.getLogSync());
                try {
                    // Device, print device and contract are copied from remote onto local under
                    // local's write lock, so readers holding that lock never see a partly copied
                    // device.
                    BeanUtils.copyObject(remote, local, true);
                    BeanUtils.copyObject(remote.printDevice, local.printDevice, true);
                    BeanUtils.copyObject(remote.printDevice.contract, local.printDevice.contract, true);
                } finally {
                    local.releaseWriteLock(LogManager.logger.getLogSync());
                }

                // fix the lists
                if (remote.managed && !managed) {
                    agentHandler.deviceHandler.getUnmanagedDevices().removeById(local);
                    agentHandler.deviceHandler.getManagedDevices().add(local);
                } else if (!remote.managed && managed) {
                    agentHandler.deviceHandler.getManagedDevices().removeById(local);
                    agentHandler.deviceHandler.getUnmanagedDevices().add(local);
                }

                // Alerts are merged from remote, then cleared ones are removed, both under local's
                // write lock.
                local.getWriteLock(LogManager.logger.getLogSync());
                try {

                    // synchronize alerts
                    if (remote.printDevice.alerts != null)
                        local.printDevice.alerts.sync(remote.printDevice.alerts);

                    // clean obsolete alerts
                    local.printDevice.alerts.cleanCleared();
                } finally {
                    local.releaseWriteLock(LogManager.logger.getLogSync());
                }

                // The remote object is persisted here, together with its toner changes and
                // requests; these calls run without holding local's lock.
                agentHandler.getStoreHandler().persistDeviceFull(remote);
                agentHandler.getStoreHandler().persistTonerChanges(remote);
                agentHandler.getStoreHandler().persistTonerChangeRequests(remote);

                local.getWriteLock(LogManager.logger.getLogSync());
                try {
                    // Trays, counters and toners are merged from remote into local's existing
                    // collections, each only if remote has it.
                    if (remote.printDevice.inputTrays != null)
                        local.printDevice.inputTrays.sync(remote.printDevice.inputTrays, serverSide);
                    if (remote.printDevice.outputTrays != null)
                        local.printDevice.outputTrays.sync(remote.printDevice.outputTrays, serverSide);
                    if (remote.printDevice.counters != null)
                        local.printDevice.counters.sync(remote.printDevice.counters);
                    if (remote.printDevice.toners != null)
                        local.printDevice.toners.sync(remote.printDevice.toners, localChanges, remoteChanges, agentHandler, serverSide);
                } finally {
                    local.releaseWriteLock(LogManager.logger.getLogSync());
                }

            } else {
                // pass remote property changes on as snmp data update
                if (agentHandler.configHandler.getSnmpConfig().isAllowDataUpdate() && remote.managed) {
                    NetworkDevice device = new NetworkDevice(agentHandler.agentId);

                    device.initPrintDevice();

                    BeanUtils.copyObject(local, device, true);
                    BeanUtils.copyObject(local.printDevice, device.printDevice, true);

                    // check changes for changeable properties
                    if (device.syncPropertyChanges(remote, remoteChanges, localChanges)) {
                        agentHandler.deviceHandler.updateSnmpData(device);
                    }
                }

                local.getWriteLock(LogManager.logger.getLogSync());
                try {
                    // local itself receives the same changes; when any apply, its timestamp is
                    // raised using remote.recordTimestamp.
                    if (local.syncPropertyChanges(remote, remoteChanges, localChanges)) {
                        local.updateMaxTimestamp(remote.recordTimestamp);
                    }

                    // Toner deletions recorded remotely are applied to local's toners, but only
                    // when there is at least one.
                    ObjectChangesList supplyDeletions = remoteChanges.getDeletions("Toner");
                    if (supplyDeletions.size() > 0)
                        local.printDevice.toners.syncServerDeletions(supplyDeletions, agentHandler);
                } finally {
                    local.releaseWriteLock(LogManager.logger.getLogSync());
                }

                // Moves local between the device lists when the managed flag differs from the
                // value captured before the merge.
                if (remote.managed && !managed) {
                    agentHandler.deviceHandler.getUnmanagedDevices().removeById(local);
                    agentHandler.deviceHandler.getManagedDevices().add(local);
                } else if (!remote.managed && managed) {
                    agentHandler.deviceHandler.getManagedDevices().removeById(local);
                    agentHandler.deviceHandler.getUnmanagedDevices().add(local);
                }

                // On this side the merged local device is persisted rather than remote.
                agentHandler.getStoreHandler().persistDeviceFull(local);
            }
            // Reached by both branches for existing devices only; new devices keep their print
            // device, since they were added to a device list.
            remote.printDevice = null;
        }

    }
}
