/*
 * Talks to a local print agent on a host through LocalAgentRequest sessions and writes what it
 * reports into NetworkDevice objects. connectAgent checks whether the agent is reachable.
 * getLocalDevices turns each device id the agent reports into a NetworkDevice, reusing the probed
 * device for the first one. updateLocalDevices pulls one device's details and applies only the
 * sections enabled in its updateOptions. The three update methods either use a caller's request or
 * build their own with getNewRequest, closing only a session they built. Device identity is a
 * MAC-like string made by buildVirtualMac from the device instance id, and
 * validateDeviceMacAddress compares it, or the serial number, before updates are written.
 */
package components.agent.localagent;

import components.agent.device.DeviceAlert;
import components.agent.device.InputTray;
import components.agent.device.NetworkDevice;
import components.agent.device.OutputTray;
import components.agent.device.PrintCounter;
import components.agent.device.SupplyPart;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.PJLStatusCodes;
import components.agent.device.enums.PrinterErrorStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceAlertList;
import components.agent.device.list.DeviceList;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.NetworkManager;
import components.agent.snmp.MacValidateException;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;

/**
 * Holds one agent id, which it uses to reach the agent's configuration, device handler and
 * definition cache. getInstance shares one object through a static field, while getNewInstance
 * hands out separate objects.
 */
public class LocalAgentCore {

    /**
     * Set once, right after construction, by getInstance or getNewInstance. It is used to look up
     * the config handler, the managed device list and the DefinitionCache. New NetworkDevice,
     * Toner and TonerLevel objects take their agent id from ConfigManager.currentConfig instead.
     */
    protected String agentId;
    /**
     * Filled lazily by the first getInstance call and cleared by finalize, so the next getInstance
     * call builds a fresh object.
     */
    private static LocalAgentCore instance = null;
    /**
     * Compiled once and used only by buildVirtualMac, so every MAC comparison and stored MAC in
     * this class depends on its three capture groups; changing them changes the identity of every
     * device handled here.
     */
    private Pattern macPattern = Pattern
            .compile(".*\\.*\\&(.*)&(.*)&(.*)");
    /**
     * Public flag: false after initLocalAgentAPI has run, true once finalize has run on this
     * object.
     */
    public boolean finalized = false;

    /**
     * Private, so objects come only from getInstance or getNewInstance. It calls initLogLocalAgent
     * on the shared LogHandler before any method writes to logLocalAgent.
     */
    private LocalAgentCore() {
        LogHandler.getHandler(LogManager.logger).initLogLocalAgent();
    }

    /**
     * Returns the shared object. agentId is applied only when the object is first built, so a
     * later call with a different id gets the first object with its original id. Example:
     * getInstance("A") followed by getInstance("B") returns an object whose agentId is "A" both
     * times.
     */
    public static LocalAgentCore getInstance(String agentId) {
        if (instance == null) {
            instance = new LocalAgentCore();
            instance.agentId = agentId;
            instance.initLocalAgentAPI();
        }
        return instance;
    }

    /**
     * Builds an object outside the shared static field, so several agent ids can each have their
     * own core; calling it does not change what getInstance returns.
     */
    public static LocalAgentCore getNewInstance(String agentId) {
        LocalAgentCore core = new LocalAgentCore();
        core.agentId = agentId;
        core.initLocalAgentAPI();
        return core;
    }

    /**
     * Only resets the finalized flag; both factory methods call it after agentId has been set.
     */
    private void initLocalAgentAPI() {
        finalized = false;
    }

    /**
     * Run by the garbage collector. It marks this object finalized and clears the shared static
     * instance, even when this object came from getNewInstance, so the next getInstance call
     * constructs a new core.
     */
    @Override
    protected void finalize() {
        this.finalized = true;
        instance = null;
    }

    /**
     * Checks whether the agent at the device's address accepts a session and records the answer in
     * device.isReachable, which is also the return value. Any exception from locking, building or
     * opening the request is caught. In that case a warning is written when log is true, and a
     * printer's device and printer status are both set to offline. A session opened on a caller's
     * request stays open for the caller.
     */
    public boolean connectAgent(NetworkDevice device, LocalAgentRequest request, boolean log)
            throws IOException,
            LocalAgentConnectException {
        // True only when this method built the request itself, so the finally block closes only
        // its own session.
        boolean sessionFlag = false;
        LogHandler.getHandler(LogManager.logger).logLocalAgent
                .fine(new StringBuilder("Executing ").append(
                        TraceUtils.getMethodName(0)).append(
                        " for Device: ").append(device.ipAddress).toString());
        try {
            // The write lock covers the whole probe, so isReachable and the offline printer status
            // change together under it.
            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            if (request == null) {
                request = getNewRequest(device);
                sessionFlag = true;
            }
            // Opening the session is the reachability test; reaching the next line means the agent
            // answered.
            request.openSession();
            device.isReachable = true;
        } catch (Exception ex) {
            if (log) {
                LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(String
                        .format("Device: %s/%s does not respond to LocalAgent Requests.",
                                device.name, device.ipAddress));
            }
            device.isReachable = false;
            if (device.isPrinter() == true) {
                device.printDevice.deviceStatus = DeviceStatus.offline
                        .getValue();
                device.printDevice.printerStatus = PrinterStatus.offline
                        .getValue();
            }
        } finally {
            if (request != null && sessionFlag) {
                request.closeSession();
            }
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
        }
        return device.isReachable;
    }

    /**
     * Asks the agent which device ids it serves and makes sure each one has a NetworkDevice. The
     * first id with no match in devices takes over the probed device itself. Any later id with no
     * match anywhere gets a new NetworkDevice, which copies the probed device's address, host name
     * and updateOptions and is appended to added. Nothing happens when getAgentInfo returns null.
     */
    public void getLocalDevices(NetworkDevice device, DeviceList devices,
            DeviceList added,
            LocalAgentRequest request)
            throws IOException, LocalAgentConnectException, XMLStreamException,
            TimeoutException, InterruptedException {
        boolean sessionFlag = false;
        LogHandler.getHandler(LogManager.logger).logLocalAgent
                .fine(new StringBuilder("Executing ").append(
                        TraceUtils.getMethodName(0)).append(
                                " for Device: ").append(device.ipAddress)
                                .toString());
        try {
            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
            if (request == null) {
                // A request built here is opened at once; a caller's request is expected to have
                // an open session already.
                request = getNewRequest(device);
                request.openSession();
                sessionFlag = true;
            }
            AgentInfo info = request.getAgentInfo();
            if (info != null) {
                // Counts the ids already handled. A value of 0 marks the first id, which alone may
                // fall back to the probed device and alone skips the managed-device lookups.
                int count = 0;
                DeviceList managedDevices = null;
                // Any failure while fetching the managed list leaves it null, which only skips the
                // two lookups that need it.
                try {
                    managedDevices = AgentManager.getInstance().getDeviceHandler(agentId)
                            .getManagedDevices(false);
                } catch (Exception e) {
                    // managed devices are optional for the lookup below
                }
                for (DeviceId deviceId : info.deviceIds) {
                    // Lookups go from local device id to virtual MAC, first in the caller's list
                    // and then, from the second id on, in the managed list.
                    NetworkDevice cDevice = devices.getByLocalDeviceId(deviceId.deviceInstanceId);
                    if (cDevice == null) {
                        cDevice = devices.getByMac(buildVirtualMac(deviceId.deviceInstanceId));
                    }
                    if (cDevice == null && count > 0 && managedDevices != null) {
                        cDevice = managedDevices.getByLocalDeviceId(deviceId.deviceInstanceId);
                    }
                    if (cDevice == null && count > 0 && managedDevices != null) {
                        cDevice = managedDevices.getByMac(buildVirtualMac(deviceId.deviceInstanceId));
                    }
                    if (cDevice == null && count == 0) {
                        cDevice = device;
                    }
                    // Still unmatched after all lookups, so a fresh device is created that shares
                    // the probed device's address and is marked reachable.
                    if (cDevice == null) {
                        cDevice = new NetworkDevice(ConfigManager.currentConfig.getAgentId());
                        cDevice.ipAddress = device.ipAddress;
                        cDevice.hostName = device.hostName;
                        cDevice.updateOptions = device.updateOptions;
                        cDevice.isReachable = true;
                        added.add(cDevice);
                    }
                    // The base name comes from the probed device, not from cDevice. When
                    // NetworkManager.nameCleanPattern matches the whole name, only its first group
                    // is kept as the base.
                    String origName = device.name;
                    Matcher match = NetworkManager.nameCleanPattern.matcher(device.name);
                    if (match.matches()) {
                        origName = match.group(1);
                    }
                    // Only an empty name, or one equal to the base, is replaced; any other name is
                    // kept. Example: base "office" and port name "USB001" give "office_#USB001".
                    if (StringUtils.isNullOrEmpty(cDevice.name) || cDevice.name.equals(origName)) {
                        cDevice.name = new StringBuilder(String.valueOf(origName)).append("_#")
                                .append(deviceId.portName).toString();
                    }
                    // An existing MAC is never overwritten here. An id that does not match
                    // macPattern yields an empty string, which leaves the next run free to fill it
                    // again.
                    if (StringUtils.isNullOrEmpty(cDevice.macAddress)) {
                        cDevice.macAddress = buildVirtualMac(deviceId.deviceInstanceId);
                    }
                    // Device type and description are overwritten on every run. sysDescription is
                    // the agent name and the agent version joined by one space.
                    cDevice.deviceType = DeviceTypes.SCLocalAgent.getValue();
                    cDevice.sysDescription = new StringBuilder(String.valueOf(info.agentName)).append(" ").append(
                            info.agentVersion)
                            .toString();

                    cDevice.deviceType = DeviceTypes.SCLocalAgent.getValue();
                    // initPrintDevice runs before any printDevice field is written, because a
                    // newly created device may not have a printDevice yet.
                    if (cDevice.printDevice == null) {
                        cDevice.initPrintDevice();
                    }
                    // An empty instance id leaves any earlier localDeviceId in place.
                    if (!StringUtils.isNullOrEmpty(deviceId.deviceInstanceId)) {
                        cDevice.printDevice.localDeviceId = deviceId.deviceInstanceId;
                    }

                    // Each matched device starts from the probed device's warning flags with the
                    // Mac and NotScanned bits cleared, so all its other bits are replaced by the
                    // probed device's values.
                    cDevice.trackingWarningFlags = (device.trackingWarningFlags
                            & ~TrackingWarningFlags.Mac.getValue());
                    cDevice.trackingWarningFlags = (cDevice.trackingWarningFlags
                            & ~TrackingWarningFlags.NotScanned.getValue());
                    count++;
                }
            }
        } finally {
            if (request != null && sessionFlag) {
                request.closeSession();
            }
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
        }
    }

    /**
     * Fetches one PrinterDetailInfo from the agent and writes it into device section by section.
     * Each section is guarded by its updateOptions flag, and most sections take and release the
     * write lock on their own, so other threads can get in between sections. A null info marks the
     * device unreachable and offline. A failed identity check ends the method before any section
     * is written.
     */
    public void updateLocalDevices(NetworkDevice device, LocalAgentRequest request)
            throws Exception {
        boolean sessionFlag = false;
        LogHandler.getHandler(LogManager.logger).logLocalAgent
                .fine(new StringBuilder("Executing ").append(
                        TraceUtils.getMethodName(0)).append(
                        " for Device: ").append(device.ipAddress).toString());
        try {
            if (request == null) {
                request = getNewRequest(device);
                request.openSession();
                sessionFlag = true;
            }

            // The agent call is made outside any device lock, and every section below reads from
            // this one snapshot.
            PrinterDetailInfo info = request.getPrinterDetails(device);
            if (info != null) {
                // validateMac always checks identity. validateMacExists checks only when a MAC is
                // already stored, so a device without one is updated without a check.
                if (device.updateOptions.validateMac) {
                    if (!validateDeviceMacAddress(device, info)) {
                        return;
                    }
                }
                if (device.updateOptions.validateMacExists) {
                    if (!StringUtils.isNullOrEmpty(device.macAddress)) {
                        if (!validateDeviceMacAddress(device, info)) {
                            return;
                        }
                    }
                }
                // The stored MAC is replaced by the one built from the reported instance id, which
                // is empty when the id does not match macPattern.
                if (device.updateOptions.macAddress) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.macAddress = buildVirtualMac(info.deviceInstanceID);
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Model and manufacturer are always replaced. Location and contact only fill empty
                // fields, unless the SNMP config allows overwriting; contact is taken from the
                // agent's comment field.
                if (device.updateOptions.description) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.model = info.model;
                        device.manufacturer = info.manufacturer;
                        if (StringUtils.isNullOrEmpty(device.location)) {
                            device.location = info.location;
                        } else {
                            if (ConfigManager.currentConfig.getSnmpConfig()
                                    .isAllowDataOverwrite()) {
                                device.location = info.location;
                            }
                        }
                        if (StringUtils.isNullOrEmpty(device.contact)) {
                            device.contact = info.comment;
                        } else {
                            if (ConfigManager.currentConfig.getSnmpConfig()
                                    .isAllowDataOverwrite()) {
                                device.contact = info.comment;
                            }
                        }
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Dereferences device.printDevice, so it must already exist. The found-printer
                // message goes to the scan log when one is set, and to the SNMP log otherwise.
                if (device.updateOptions.printerDescription) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.printDevice.serialNo = info.serialNo;
                        device.printDevice.firmwareVersion = info.firmware;
                        device.printDevice.powerOnCount = info.powerOnCount;
                        device.printDevice.technologieType = info.technologieType;
                        device.printDevice.numberOfProcessColors = info.numberOfProcessColors;
                        device.printDevice.numberOfSpotColors = info.numberOfSpotColors;
                        device.printDevice.counterUnitType = info.counterUnitType;

                        if (LogHandler.getHandler(LogManager.logger).logScan != null) {
                            LogHandler.getHandler(LogManager.logger)
                                    .logScan
                                    .info(String
                                            .format(ThreadLocalizer.getRestLocalizer().printerFound,
                                                    device.name, device.ipAddress,
                                                    device.manufacturer,
                                                    device.model));
                        } else {
                            LogHandler.getHandler(LogManager.logger)
                                    .logSnmp
                                    .info(String
                                            .format(ThreadLocalizer.getRestLocalizer().printerFound,
                                                    device.name, device.ipAddress,
                                                    device.manufacturer,
                                                    device.model));
                        }
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Builds a ReadOut counter from the reported values and fills in a missing life
                // count. It then stamps the counter's dates, totals it using the device
                // definition, and offers it to the device's counters through addMaxCounter.
                if (device.updateOptions.counters) {
                    PrintCounter c = new PrintCounter();
                    c.deviceId = device.deviceId;
                    c.counterType = CounterTypes.ReadOut.getValue();
                    c.lifeCount = info.counter.lifeCount;
                    c.printerColor = info.counter.printerColor;
                    c.printerMono = info.counter.printerMono;
                    c.copierMono = info.counter.copierMono;
                    c.copierColor = info.counter.copierColor;
                    c.faxColor = info.counter.faxColor;
                    c.faxMono = info.counter.faxMono;
                    c.scannerCopier = info.counter.scannerCopier;
                    c.scannerFax = info.counter.scannerFax;
                    c.scannerOther = info.counter.scannerOther;
                    c.duplex = info.counter.duplex;
                    c.stapples = info.counter.stapples;
                    c.pagesMonoA4 = info.counter.pagesMonoA4;
                    c.pagesColorA4 = info.counter.pagesColorA4;
                    c.pagesMonoA3 = info.counter.pagesMonoA3;
                    c.pagesColorA3 = info.counter.pagesColorA3;
                    c.pagesMonoA5 = info.counter.pagesMonoA5;
                    c.pagesColorA5 = info.counter.pagesColorA5;
                    c.pagesMonoOther = info.counter.pagesMonoOther;
                    c.pagesColorOther = info.counter.pagesColorOther;

                    // When lifeCount is -99999 it is rebuilt from whichever printer counters are
                    // not -99999. Example: printerMono 1200 and printerColor 300 give 1500, and
                    // printerMono 1200 alone gives 1200. When both are -99999, lifeCount stays
                    // -99999.
                    if (c.lifeCount == -99999L) {
                        if (c.printerMono != -99999L && c.printerColor != -99999L) {
                            c.lifeCount = c.printerMono + c.printerColor;
                        } else if (c.printerMono != -99999L) {
                            c.lifeCount = c.printerMono;
                        } else if (c.printerColor != -99999L) {
                            c.lifeCount = c.printerColor;
                        }
                    }
                    c.updateCounterDate();
                    c.updateCheckDate();
                    c.updateTimestamp();
                    // The definition is fetched and the totals are computed before the lock is
                    // taken; only storing the counter and updating the flags happen under it.
                    DeviceDefinition deviceDefinition = DefinitionCache
                            .getInstance(agentId).getDeviceDefinition(device);
                    c.calculateTotals(deviceDefinition);

                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.printDevice.counters.addMaxCounter(c);
                        // A total above 0 clears the Counters warning bit; a total of 0 or less
                        // sets it and logs a warning. lastCounterUpdate is stamped in both cases.
                        if (c.total > 0) {
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    & ~TrackingWarningFlags.Counters
                                            .getValue());
                        } else {
                            LogHandler.getHandler(LogManager.logger).logLocalAgent
                                    .warning(String.format("Unable to receive Counters for Device: %s",
                                            device.ipAddress));
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    | TrackingWarningFlags.Counters
                                            .getValue());
                        }
                        device.printDevice.lastCounterUpdate = new Timestamp(new Date()
                                .getTime());
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Adds one Toner per reported supply, provided its type and index are both known
                // and its index is not already stored; existing toners are left unchanged.
                // Afterwards the Toners warning bit is set when no toners are stored, or when
                // there are fewer colored toners than process plus spot colors.
                if (device.updateOptions.toners) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (Supply s : info.supplies) {
                            TonerTypes type = null;
                            // When the numeric code is -1, the enum is looked up by its name
                            // instead; color and filling type follow the same rule.
                            if (s.tonerType == -1) {
                                type = TonerTypes.get(s.tonerTypeName);
                            } else {
                                type = TonerTypes.get(s.tonerType);
                            }
                            Toner t = new Toner(device, ConfigManager.currentConfig
                                    .getAgentId());
                            t.deviceId = device.deviceId;
                            t.tonerType = type.getValue();
                            t.colorIndex = s.colorIndex;
                            t.tonerIndex = s.tonerIndex;
                            t.isColorant = s.isColorant;
                            t.tonerDescription = s.tonerDescription;
                            if (s.tonerColor == -1) {
                                t.tonerColor = TonerColors.get(s.tonerColorName).getValue();
                            } else {
                                t.tonerColor = TonerColors.get(s.tonerColor).getValue();
                            }
                            if (s.tonerFillingType == -1) {
                                t.tonerFillingType = FillingTypes.get(s.tonerFillingTypeName)
                                        .getValue();
                            } else {
                                t.tonerFillingType = FillingTypes
                                        .get(s.tonerFillingType)
                                        .getValue();
                            }
                            // Unlike the other fields, a unit type of -1 defaults to percent
                            // rather than being looked up by name.
                            if (s.tonerUnitType == -1) {
                                t.tonerUnitType = TonerUnitTypes.percent.getValue();
                            } else {
                                t.tonerUnitType = TonerUnitTypes.get(s.tonerUnitType).getValue();
                            }
                            // Duplicates by tonerIndex are dropped, so the toner first stored for
                            // an index is kept across runs.
                            if (t.tonerType != -1 && t.tonerIndex != -1) {
                                Toner old = device.printDevice.toners
                                        .getByIndex(t.tonerIndex);
                                if (old == null) {
                                    device.printDevice.toners.add(t);
                                }
                            }
                            t.updateTimestamp();
                        }
                        // Example: with numberOfProcessColors 4, numberOfSpotColors 0 and only 3
                        // toners in coloredTonerSet, the Toners bit is set and the old
                        // lastTonerUpdate is kept. With 4 or more such toners, the bit is cleared
                        // and lastTonerUpdate is stamped.
                        if (device.printDevice.toners.size() == 0
                                || device.printDevice.toners.getByTypeSet(
                                        Toner.coloredTonerSet).size() < (device.printDevice.numberOfProcessColors + device.printDevice.numberOfSpotColors)) {
                            LogHandler.getHandler(LogManager.logger).logSnmp
                                    .warning(String
                                            .format("Unable to receive Toners for Device: %s/%s - %s/%s",
                                                    device.name, device.ipAddress,
                                                    device.manufacturer, device.model));
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    | TrackingWarningFlags.Toners.getValue());
                        } else {
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    & ~TrackingWarningFlags.Toners.getValue());
                            device.printDevice.lastTonerUpdate = new Timestamp(new Date()
                                    .getTime());
                        }
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Creates a TonerLevel for each reported supply whose tonerIndex matches a stored
                // toner. Supplies with no stored toner are skipped without affecting either flag.
                // Afterwards the TonerLevels bit is set if any reading failed, and the
                // TonerLevelsInconsistent bit is set if addTonerLevel returned 2 for any toner;
                // each bit is cleared otherwise.
                if (device.updateOptions.tonerLevels) {
                    try {
                        boolean successFlag = true;
                        boolean inconsistentFlag = false;
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (Supply supply : info.supplies) {
                            Toner toner = device.printDevice.toners
                                    .getByIndex(supply.tonerIndex);
                            if (toner != null) {
                                SupplyPart part = toner.getPart();
                                // A stored part with querySupply turned off is skipped entirely,
                                // so it neither fails nor counts as inconsistent; a toner with no
                                // part is still read.
                                if (part != null && !part.querySupply) {
                                    continue;
                                }
                                TonerLevel level = new TonerLevel(ConfigManager
                                        .currentConfig.getAgentId());
                                level.deviceId = device.deviceId;
                                level.tonerId = toner.tonerId;
                                level.updateLevelDate();
                                level.updateCheckDate();
                                level.updateTimestamp();
                                level.tonerLevel = supply.tonerLevel;
                                level.tonerMaxLevel = supply.tonerMaxLevel;
                                // tonerPercentLevel, which the next check reads, is filled here; a
                                // value of -99999 there counts as a failed reading.
                                level.calcTonerLevel(
                                        DefinitionCache.getInstance(agentId).getDeviceDefinition(
                                                device), toner);
                                if (level.tonerPercentLevel == -99999) {
                                    LogHandler.getHandler(LogManager.logger).logSnmp
                                            .warning(String
                                                    .format("Unable to receive Supply Level for Device: %s/%s - %s/%s and Supply %d - %s",
                                                            device.name, device.ipAddress,
                                                            device.manufacturer,
                                                            device.model, toner.tonerIndex,
                                                            toner.tonerDescription));
                                    successFlag &= false;
                                } else {
                                    // After a good reading, a raw level of -4 or -5 is replaced by
                                    // the computed percentage before the level is stored.
                                    if (level.tonerLevel == -4
                                            || level.tonerLevel == -5) {
                                        level.tonerLevel = level.tonerPercentLevel;
                                    }
                                }
                                // A result of 2 from addTonerLevel is logged as inconsistent,
                                // showing the toner's last percentage next to the new one.
                                if (toner.tonerLevels.addTonerLevel(level,
                                        null) == 2) {
                                    LogHandler.getHandler(LogManager.logger).logSnmp
                                            .warning(String
                                                    .format("Received inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> NewLevel: %d",
                                                            device.name,
                                                            device.ipAddress,
                                                            device.manufacturer,
                                                            device.model,
                                                            toner.tonerIndex,
                                                            toner.tonerDescription,
                                                            toner.lastLevel.tonerPercentLevel,
                                                            level.tonerPercentLevel));
                                    inconsistentFlag |= true;
                                }
                                toner.updateTimestamp();
                            }
                        }
                        if (successFlag) {
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    & ~TrackingWarningFlags.TonerLevels
                                            .getValue());
                        } else {
                            device.trackingWarningFlags = (device.trackingWarningFlags
                                    | TrackingWarningFlags.TonerLevels.getValue());
                        }
                        if (inconsistentFlag) {
                            device.trackingWarningFlags =
                                    (device.trackingWarningFlags
                                            | TrackingWarningFlags.TonerLevelsInconsistent
                                                    .getValue());
                        } else {
                            device.trackingWarningFlags =
                                    (device.trackingWarningFlags
                                            & ~TrackingWarningFlags.TonerLevelsInconsistent
                                                    .getValue());
                        }
                        // lastTonerLevelUpdate is stamped even when some readings failed.
                        device.printDevice.lastTonerLevelUpdate = new Timestamp(new Date()
                                .getTime());
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }

                if (device.updateOptions.console) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.printDevice.console.displayLines.clear();
                        device.printDevice.console.numberOfDisplayLines = info.numberOfDisplayLines;
                        if (info.displayLine1 != null) {
                            device.printDevice.console.displayLines
                                    .add(info.displayLine1);
                        }
                        if (info.displayLine2 != null) {
                            device.printDevice.console.displayLines
                                    .add(info.displayLine2);
                        }
                        if (info.displayLine3 != null) {
                            device.printDevice.console.displayLines
                                    .add(info.displayLine3);
                        }
                        if (info.displayLine4 != null) {
                            device.printDevice.console.displayLines
                                    .add(info.displayLine4);
                        }

                        // A console refresh also stamps lastDeviceStatusUpdate.
                        device.printDevice.console.updateTimestamp();
                        device.printDevice.lastDeviceStatusUpdate = new Timestamp(
                                new Date().getTime());
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Trays are matched by trayIndex. A new index adds the reported tray object itself
                // after giving it this device's id. A known index copies the report into the
                // stored tray with update. Trays missing from the report are left in place.
                if (device.updateOptions.inputTrays) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (InputTray tray : info.inputTrays) {
                            InputTray old = device.printDevice.inputTrays.getByIndex(tray
                                    .trayIndex);
                            if (old == null) {
                                tray.updateDeviceId(device.deviceId);
                                tray.calcTrayLevel();
                                device.printDevice.inputTrays.add(tray);
                                tray.updateTimestamp();
                            } else {
                                old.update(tray);
                                old.calcTrayLevel();
                                old.updateTimestamp();
                            }
                        }
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Only the levels of trays already stored are refreshed and unknown indexes are
                // ignored, so levels appear only after the inputTrays section has added the trays.
                // The update time comes from the agent's report, not the local clock.
                if (device.updateOptions.inputtrayLevels) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (InputTray tray : info.inputTrays) {
                            InputTray old = device.printDevice.inputTrays.getByIndex(tray
                                    .trayIndex);
                            if (old != null) {
                                old.updateLevel(tray);
                                old.updateTimestamp();
                                old.calcTrayLevel();
                            }
                        }
                        device.printDevice.lastInputTrayLevelUpdate = info.lastInputTrayLevelUpdate;
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Follows the same add-or-update rule by trayIndex as the input trays.
                if (device.updateOptions.outputTrays) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (OutputTray tray : info.outputTrays) {
                            OutputTray old = device.printDevice.outputTrays
                                    .getByIndex(tray.trayIndex);
                            if (old == null) {
                                tray.updateDeviceId(device.deviceId);
                                tray.calcTrayLevel();
                                device.printDevice.outputTrays.add(tray);
                                tray.updateTimestamp();
                            } else {
                                old.update(tray);
                                old.calcTrayLevel();
                                old.updateTimestamp();
                            }
                        }
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Follows the same levels-only rule as the input trays; the update time again
                // comes from the agent.
                if (device.updateOptions.outputtrayLevels) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        for (OutputTray tray : info.outputTrays) {
                            OutputTray old = device.printDevice.outputTrays
                                    .getByIndex(tray.trayIndex);
                            if (old != null) {
                                old.updateLevel(tray);
                                old.updateTimestamp();
                                old.calcTrayLevel();
                            }
                        }
                        device.printDevice.lastOutputTrayLevelUpdate = info.lastOutputTrayLevelUpdate;
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }
                // Alerts are prepared outside the write lock. Each one gets this device as its
                // parent and this device's id. Its real time comes from calculateAlertTime, or is
                // set to the current time when alertTime is -1 or the calculation throws.
                if (device.updateOptions.alerts) {
                    try {
                        DeviceAlertList fetchedAlerts = new DeviceAlertList(device);
                        for (DeviceAlert alert : info.alerts) {
                            alert.setParent(device);
                            alert.updateDeviceId(device.deviceId);
                            if (alert.alertTime != -1L) {
                                try {
                                    alert.calculateAlertTime();
                                } catch (Exception e) {
                                    alert.alertRealTime = new Timestamp(new Date().getTime());
                                }
                            } else {
                                alert.alertRealTime = new Timestamp(new Date().getTime());
                            }
                            alert.updateTimestamp();
                            fetchedAlerts.add(alert);
                        }
                        // The lock is taken only after all alerts are built, and held while
                        // updateAlerts merges the whole batch and the timestamp is set.
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        device.printDevice.alerts.updateAlerts(fetchedAlerts, ConfigManager
                                .currentConfig.getAgentId(), null, false, null);
                        device.printDevice.lastAlertsUpdate = new Timestamp(new Date().getTime());
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }

                // Maps the agent's status code onto printer, device and error status. It also
                // refreshes firmware, location and contact, with the same overwrite rule as the
                // description section. errorStatus is reset to 0 first, so only the code ranges
                // under default set it.
                if (device.updateOptions.status) {
                    try {
                        device.getWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                        // Named cases are handled first; any other constant reaches default, where
                        // the raw status code is sorted by range.
                        PJLStatusCodes code = PJLStatusCodes.get(info.statusCode);
                        device.printDevice.errorStatus = 0;
                        device.printDevice.firmwareVersion = info.firmware;
                        if (StringUtils.isNullOrEmpty(device.location)) {
                            device.location = info.location;
                        } else {
                            if (ConfigManager.currentConfig.getSnmpConfig()
                                    .isAllowDataOverwrite()) {
                                device.location = info.location;
                            }
                        }
                        if (StringUtils.isNullOrEmpty(device.contact)) {
                            device.contact = info.comment;
                        } else {
                            if (ConfigManager.currentConfig.getSnmpConfig()
                                    .isAllowDataOverwrite()) {
                                device.contact = info.comment;
                            }
                        }
                        switch (code) {
                            case ONLINE:
                                device.printDevice.printerStatus = PrinterStatus.idle
                                        .getValue();
                                device.printDevice.deviceStatus = DeviceStatus.running
                                        .getValue();
                                break;
                            case OFFLINE:
                                device.printDevice.printerStatus = PrinterStatus.offline
                                        .getValue();
                                device.printDevice.deviceStatus = DeviceStatus.offline
                                        .getValue();
                                break;
                            // TONERLOW leaves printer and device status as they were, and
                            // errorStatus stays 0.
                            case TONERLOW:
                                break;
                            case BUSY:
                                device.printDevice.printerStatus = PrinterStatus.printing
                                        .getValue();
                                device.printDevice.deviceStatus = DeviceStatus.running
                                        .getValue();
                                break;
                            case POWERSAFE:
                                device.printDevice.printerStatus = PrinterStatus.idle
                                        .getValue();
                                device.printDevice.deviceStatus = DeviceStatus.running
                                        .getValue();
                                break;
                            default:
                                // The ranges are blocks of thousands, each including its lower
                                // bound and excluding its upper bound. Example: 41250 falls in
                                // 41000 to 41999 and gives other, warning and noPaper. 42500 gives
                                // idle, warning and jammed. 55000 gives idle, down and
                                // serviceRequested. 45000 matches no range and gives unknown for
                                // all three.
                                if (info.statusCode >= 35000 && info.statusCode < 36000) {
                                    device.printDevice.printerStatus = PrinterStatus.other
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.offline
                                            .getValue();
                                } else if (info.statusCode >= 40000 && info.statusCode < 41000) {
                                    device.printDevice.printerStatus = PrinterStatus.other
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.offline
                                            .getValue();
                                } else if (info.statusCode >= 41000 && info.statusCode < 42000) {
                                    device.printDevice.printerStatus = PrinterStatus.other
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.noPaper
                                            .getValue();
                                } else if (info.statusCode >= 42000 && info.statusCode < 43000) {
                                    device.printDevice.printerStatus = PrinterStatus.idle
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.jammed
                                            .getValue();
                                } else if (info.statusCode >= 43000 && info.statusCode < 44000) {
                                    device.printDevice.printerStatus = PrinterStatus.other
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.noPaper
                                            .getValue();
                                } else if (info.statusCode >= 44000 && info.statusCode < 45000) {
                                    device.printDevice.printerStatus = PrinterStatus.idle
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.warning
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.jammed
                                            .getValue();
                                } else if (info.statusCode >= 50000 && info.statusCode < 60000) {
                                    device.printDevice.printerStatus = PrinterStatus.idle
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.down
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.serviceRequested
                                            .getValue();
                                } else {
                                    device.printDevice.printerStatus = PrinterStatus.unknown
                                            .getValue();
                                    device.printDevice.deviceStatus = DeviceStatus.unknown
                                            .getValue();
                                    device.printDevice.errorStatus = PrinterErrorStatus.unknown
                                            .getValue();
                                }
                                break;
                        }
                        // Applied after the switch, so an agent that reports the printer as not
                        // online wins over any status code, including ONLINE.
                        if (!info.isOnline) {
                            device.printDevice.deviceStatus = DeviceStatus.offline
                                    .getValue();
                            device.printDevice.printerStatus = PrinterStatus.offline
                                    .getValue();
                        }
                        device.printDevice.lastDeviceStatusUpdate = new Timestamp(
                                new Date().getTime());
                    } finally {
                        device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
                    }
                }

                // Runs whatever updateOptions say. When cmanufacturer or cmodel is set and a set
                // value differs, ignoring case, from what the agent reported, pushModelInfo sends
                // the device's model info over the same request.
                if (!StringUtils.isNullOrEmpty(device.cmanufacturer)
                        || !StringUtils.isNullOrEmpty(device.cmodel)) {
                    boolean push = false;

                    if (!StringUtils.isNullOrEmpty(device.cmanufacturer)) {
                        push |= !device.cmanufacturer.equalsIgnoreCase(info.manufacturer);
                    }

                    if (!StringUtils.isNullOrEmpty(device.cmodel)) {
                        push |= !device.cmodel.equalsIgnoreCase(info.model);
                    }

                    if (push) {
                        request.pushModelInfo(device);
                    }
                }

            } else {
                // A null info marks the device unreachable and both statuses offline; this expects
                // printDevice to exist already.
                device.printDevice.printerStatus = PrinterStatus.offline.getValue();
                device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
                device.isReachable = false;
            }
        } finally {
            if (request != null && sessionFlag) {
                request.closeSession();
            }
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logLocalAgent);
        }
    }

    /**
     * Checks that the reporting device is the stored one. The serial number is used when both
     * sides have one. Otherwise the MAC built from the instance id is compared with
     * device.macAddress, and an empty stored MAC is filled from it. A match clears the
     * DeviceValidate bit and returns true. A mismatch sets the bit and throws an Exception whose
     * cause is a MacValidateException holding the expected and received values. It never returns
     * false.
     */
    public boolean validateDeviceMacAddress(NetworkDevice device,
            PrinterDetailInfo info)
            throws UnknownHostException, Exception {
        LogHandler.getHandler(LogManager.logger).logLocalAgent
                .fine(new StringBuilder("Executing ").append(
                        TraceUtils.getMethodName(0)).append(
                        " for Device: ").append(device.ipAddress).toString());
        String macAddress = buildVirtualMac(info.deviceInstanceID);
        // Example: stored serial "A1" and reported serial "A1" pass without the MACs being looked
        // at, while a reported "B2" throws even if the MACs agree.
        if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo)
                && !StringUtils.isNullOrEmpty(info.serialNo)) {
            if (info.serialNo.equals(device.printDevice.serialNo)) {
                device.trackingWarningFlags = (device.trackingWarningFlags
                        & ~TrackingWarningFlags.DeviceValidate.getValue());
                return true;
            } else {
                device.trackingWarningFlags = (device.trackingWarningFlags
                        | TrackingWarningFlags.DeviceValidate
                                .getValue());
                throw new Exception(
                        new StringBuilder(
                                "SerialNo validation failed for device: ")
                                        .append(device.ipAddress)
                                        .append(". SerialNo expected: ")
                                        .append(device.printDevice.serialNo)
                                        .append(" SerialNo received: ")
                                        .append(info.serialNo)
                                        .toString(),
                        new MacValidateException(true, false,
                                device.printDevice.serialNo,
                                info.serialNo));
            }
        } else {
            if (!StringUtils.isNullOrEmpty(macAddress)) {
                if (macAddress.equals(device.macAddress)
                        && !StringUtils.isNullOrEmpty(device.macAddress)) {
                    device.trackingWarningFlags = (device.trackingWarningFlags & ~TrackingWarningFlags.DeviceValidate
                            .getValue());
                    return true;
                } else {
                    // First sighting: an empty stored MAC is taken from the report and counts as a
                    // pass, so this check can change device.macAddress.
                    if (StringUtils.isNullOrEmpty(device.macAddress)) {
                        device.macAddress = macAddress;
                        device.trackingWarningFlags = (device.trackingWarningFlags
                                & ~TrackingWarningFlags.DeviceValidate.getValue());
                        return true;
                    } else {
                        device.trackingWarningFlags = (device.trackingWarningFlags | TrackingWarningFlags.DeviceValidate.getValue());
                        throw new Exception(
                                new StringBuilder(
                                        "Mac Address validation failed for device: ")
                                                .append(device.ipAddress)
                                                .append(". Mac expected: ")
                                                .append(device.macAddress)
                                                .append(" Mac received: ")
                                                .append(macAddress)
                                                .toString(),
                                new MacValidateException(true, false,
                                        device.macAddress,
                                        macAddress));
                    }
                }
            } else {
                // Reached when no serial comparison was possible and the instance id gives no MAC.
                // The MacValidateException gets the flag pair false, true instead of true, false,
                // and the DeviceValidate bit is left unchanged.
                throw new Exception(
                        new StringBuilder(
                                "Mac Address validation not possible for device: ")
                                        .append(device.ipAddress)
                                        .append(". Device updating will be suspended.")
                                        .toString(),
                        new MacValidateException(false, true,
                                device.macAddress, macAddress));
            }
        }
    }

    // Joins the three '&'-separated parts of the device instance id with '_'; empty if it does not match
    private String buildVirtualMac(String deviceId) {
        // Example: "PRN&ab&cd&ef" gives "ab_cd_ef". With more than three '&' the greedy prefix
        // absorbs the extra ones, so "P&Q&ab&cd&ef" also gives "ab_cd_ef".
        String mac = "";
        Matcher matcher = macPattern.matcher(deviceId);
        if (matcher.matches()) {
            mac = new StringBuilder(String.valueOf(matcher.group(1).toString()))
                    .append("_").append(matcher.group(2).toString()).append("_")
                    .append(matcher.group(3).toString()).toString();
        }
        return mac;
    }

    /**
     * Builds a request from this agent's SNMP config and targets the device's address as resolved
     * by NetworkManager.getUpdatedIp; the session is not opened here.
     */
    public LocalAgentRequest getNewRequest(NetworkDevice device) throws UnknownHostException {
        LocalAgentRequest request = null;
        request = new LocalAgentRequest(AgentManager.getInstance()
                .getConfigHandler(agentId).getSnmpConfig());
        InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);
        request.setTarget(target.getHostAddress());
        return request;
    }

    /**
     * Works like the device overload, but resolves a host name or literal address with
     * InetAddress.getByName, which throws UnknownHostException when the name cannot be resolved.
     */
    public LocalAgentRequest getNewRequest(String ip) throws UnknownHostException {
        LocalAgentRequest request = null;
        request = new LocalAgentRequest(AgentManager.getInstance()
                .getConfigHandler(agentId).getSnmpConfig());
        InetAddress target = InetAddress.getByName(ip);
        request.setTarget(target.getHostAddress());
        return request;
    }

}
