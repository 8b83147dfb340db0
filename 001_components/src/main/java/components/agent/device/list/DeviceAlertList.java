/*
 * Keeps one network device's alerts and merges each new batch of polled or trap-reported alerts
 * into them. updateAlerts is the main path. On a full check it first marks every stored alert
 * cleared, then re-marks the ones reported again and adds new ones. It then applies the clearing
 * rules, where supply alerts must stay absent for several rounds, and decides notification.
 * Finally it triggers supply level reads through handleLevelAlerts and updateCounterAndLevels, and
 * sorts the list by severity. The filter methods build new lists with the same parent device and
 * the same alert objects, and the lookups return the first match in list order.
 */
package components.agent.device.list;

import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.alerts.AlertFilterMethods;
import components.agent.device.alerts.AlertHandlingEntry;
import components.agent.device.alerts.AlertHandlingMethods;
import components.agent.device.enums.AlertCodes;
import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
import components.agent.snmp.SnmpCore;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.snmp.SnmpRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The JAXB root annotation lets the list be marshalled as XML, which is why the private
 * no-argument constructor below exists.
 */
@XmlRootElement
/**
 * List of alerts of device
 *
 */
public class DeviceAlertList extends BaseParentList<DeviceAlert> {

    /**
     * JAXB needs a no-argument constructor and may use a private one; a list built this way has no
     * parent device.
     */
    private DeviceAlertList() {
        super();
    }

    /**
     * The parent is the owning NetworkDevice; the filter methods pass it on, and updateAlerts and
     * handleLevelAlerts cast it back to read device state.
     */
    public DeviceAlertList(NetworkDevice parent) {
        super(parent);
    }

    /***
     * Gets all alert codes - resolved by alert handling table
     * @return semicolon separated alert codes
     */
    public String getAlertCodesDesc() {
        // Alerts whose handling is ignore or storeHide are left out, and every other handling,
        // store included, appends the code and "; ". Example: two shown alerts 1101 and 1108 give
        // "1101; 1108;", because trim removes only the last space. An empty list gives an empty
        // string.
        String result = "";
        for (DeviceAlert alert : this) {
            AlertHandlingMethods handling = AlertHandlingMethods.get(alert.getHandlingMethod());
            switch (handling) {
                case ignore:
                case storeHide:
                    break;
                case store:
                    result += alert.alertCode + "; ";
                    break;
                default:
                    result += alert.alertCode + "; ";
                    break;
            }
        }
        return result.trim();
    }

    /***
     * Gets all alert texts - resolved by alert handling table
     * @return semicolon separated alert text values
     */
    public String getAlertTextsDesc() {
        // Uses the same visibility rule as getAlertCodesDesc, but appends each alert's
        // alertCodeDesc text instead of its numeric code.
        String result = "";
        for (DeviceAlert alert : this) {
            AlertHandlingMethods handling = AlertHandlingMethods.get(alert.getHandlingMethod());
            switch (handling) {
                case ignore:
                case storeHide:
                    break;
                case store:
                    result += alert.alertCodeDesc() + "; ";
                    break;
                default:
                    result += alert.alertCodeDesc() + "; ";
                    break;
            }
        }
        return result.trim();
    }

    /**
     * Gets list of empty supply alerts
     */
    public DeviceAlertList getEmptyLevelAlerts() throws InterruptedException {
        // The result is a new list with the same parent, holding the same alert objects, so
        // changes to those alerts show in both lists.
        DeviceAlertList result = new DeviceAlertList((NetworkDevice) this.parent);
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                // The raw alertCode is mapped through AlertCodes.get and kept when
                // DeviceAlert.emptySuppliesSet contains the mapped value.
                if (DeviceAlert.emptySuppliesSet.contains(AlertCodes.get(alert.alertCode))) {
                    result.add(alert);
                }
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }

    /**
     * Gets list of low supply alerts
     */
    public DeviceAlertList getLowLevelAlerts() throws InterruptedException {
        DeviceAlertList result = new DeviceAlertList((NetworkDevice) this.parent);
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (DeviceAlert.lowSuppliesSet.contains(AlertCodes.get(alert.alertCode))) {
                    result.add(alert);
                }
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }


    /**
     * Matches by Toner.equals on each alert's supply. Alerts without a supply never match, and a
     * null argument yields an empty list.
     */
    public DeviceAlertList getBySupply(Toner supply) throws InterruptedException {
        DeviceAlertList result = new DeviceAlertList((NetworkDevice) this.parent);
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                Toner tonerSupply = alert.getSupply();
                if (tonerSupply != null && tonerSupply.equals(supply))
                    result.add(alert);
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }


    /**
     * Gets list of low or empty supply alerts
     */
    public DeviceAlertList getLevelAlerts() throws InterruptedException {
        // Takes the union of the low and empty supply sets; an alert whose code is in both sets is
        // added once.
        DeviceAlertList result = new DeviceAlertList((NetworkDevice) this.parent);
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (DeviceAlert.lowSuppliesSet.contains(AlertCodes.get(alert.alertCode)) ||
                        DeviceAlert.emptySuppliesSet.contains(AlertCodes.get(alert.alertCode))) {
                    result.add(alert);
                }
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }

    /**
     * Checks supply levels based on alert detection - low or empty levels
     * Skips alerts not raised by trap when counters and levels are already polled by the regular check
     */
    public void handleLevelAlerts(SnmpRequest request) throws InterruptedException {
        // Without a parent device or a deviceId, no supply is queried.
        NetworkDevice device = (NetworkDevice) this.parent;
        if (device == null || StringUtils.isNullOrEmpty0(device.deviceId))
            return;
        DeviceAlertList levelAlerts;
        // Keyed by tonerId, so several alerts for one supply cause a single read; the TreeMap
        // hands the supplies back in key order.
        Map<String, Toner> suppliesToRequest = new TreeMap<String, Toner>();
        // get all low/empty marker supplies alerts
        levelAlerts = getLevelAlerts();
        for (DeviceAlert alert : levelAlerts) {
            // A supply is queried again only when the alert came from a trap, or when the regular
            // check does not already poll counters or toner levels (or has set no options since the
            // start); otherwise the device already holds fresh values.
            if (alert.alertByTrap || device.updateOptions == null || !device.updateOptions.counters || !device.updateOptions.tonerLevels) {
                Toner supply = alert.getSupply();
                // An alert whose supply cannot be resolved means every level must be read. The map
                // is reduced to one null entry under "0" and the loop stops, so
                // updateCounterAndLevels makes a single all-supplies read.
                if (supply == null) {
                    suppliesToRequest.clear();
                    suppliesToRequest.put("0", null);
                    break;
                }
                // check if supply already exists
                if (!suppliesToRequest.containsKey(supply.tonerId)) {
                    suppliesToRequest.put(supply.tonerId, supply);
                }
            }
        }
        // An empty map means no SNMP request is sent.
        if (suppliesToRequest.size() > 0) {
            updateCounterAndLevels(device, suppliesToRequest.values(), request);
        }
    }

    /**
     * Gets updated print counter and levels of listed Supply objects
     * If alert was triggered from regular snmp Check - counters and levels were already polled and
     * device object should contain updated values
     * @param device - levels are loaded for this device
     * @param supplies - supply list
     * @param request - snmpRequest should be initialized
     */
    private void updateCounterAndLevels(NetworkDevice device, Collection<Toner> supplies, SnmpRequest request) {
        // Any exception from the SNMP reads is caught here and handed to AgentErrorHandler, so it
        // never propagates back into updateAlerts.
        try {
            // Without a request neither counters nor levels are read.
            if (request != null) {
                // update counters
                if (device.updateOptions == null || !device.updateOptions.counters) {
                    SnmpCore.getInstance().getDevicePrintCounters(device, request, false);
                }
                // update levels
                if (device.updateOptions == null || !device.updateOptions.tonerLevels) {
                    for (Toner supply : supplies) {
                        if (supply != null) {
                            if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
                                LogHandler.getHandler(LogManager.logger).logSnmp.info("Alert triggered supply level check for device: " +
                                        device.ipAddress + "/" + device.model + " Supply: " + supply.tonerDescription);
                            }
                            // Passing the supply's tonerId limits the level read to that one
                            // supply.
                            SnmpCore.getInstance().getDeviceTonersLevels(device, request, supply.tonerId, false, false);
                        } else {
                            if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null)
                                LogHandler.getHandler(LogManager.logger).logSnmp.info("Alert triggered supply level check for device: " +
                                        device.ipAddress + "/" + device.model + " Supply: all");
                            // This null entry comes from the "0" key set in handleLevelAlerts, and
                            // a null tonerId requests the levels of all supplies.
                            SnmpCore.getInstance().getDeviceTonersLevels(device, request, null, false, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
        }
    }

    /**
     * Only uncleared alerts are evaluated. Filter handlings ignore, store and storeHide set
     * notifyAlert only when a handling entry with createTicket exists, taking the value from
     * checkNotify; otherwise notifyAlert is left as it was. The notify handling always sets it
     * true. The timestamp is refreshed only when notifyAlert is assigned.
     */
    public void checkAlertNotification(DeviceAlert alert) {
        DeviceAlert currentAlert = alert;
        AlertFilterMethods handling = AlertFilterMethods.get(currentAlert.getHandlingMethod());
        if (!currentAlert.alertCleared) {
            switch (handling) {
                case ignore:
                case store:
                case storeHide:
                    // set notifyAlert from the alert setting if one exists
                    AlertHandlingEntry entry = currentAlert.getHandlingEntry();
                    if (entry != null && entry.createTicket) {
                        currentAlert.notifyAlert = currentAlert.checkNotify(entry);
                        currentAlert.updateTimestamp();
                    }
                    break;
                case notify:
                    currentAlert.notifyAlert = true;
                    currentAlert.updateTimestamp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first notifying alert in list order; after sortByLevel this is the most severe
     * one, with the lowest code among equals.
     */
    public DeviceAlert getFirstNotify() throws InterruptedException {
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.notifyAlert)
                    return alert;
            }

        } finally {
            releaseReadLock();
        }
        return null;
    }

    /**
     * fromTrap distinguishes a partial trap batch from a full poll. fixSupplyIndex remaps a
     * marker-supplies alert's group index before matching; for example, {1→2} moves an alert from
     * group index 1 to 2 so it matches the stored alert and supply at index 2.
     */
    public void updateAlerts(DeviceAlertList alerts, String agentId, SnmpRequest request,
                             boolean fromTrap, Map<Integer, Integer> fixSupplyIndex) throws InterruptedException {
        // mark all alerts as cleared for full check
        if (!fromTrap) {
            // A full check starts by marking every stored alert cleared, and only alerts reported
            // again are re-marked below. A trap carries only its own alerts, so nothing is
            // pre-cleared.
            getReadLock();
            try {
                for (DeviceAlert alert : this) {
                    alert.alertCleared = true;
                }
            } finally {
                releaseReadLock();
            }
        }
        try {
            NetworkDevice device = (NetworkDevice) this.parent;
            // The device's highest print counter stamps detection and clearing lifecounts; without
            // a print device it stays null and no lifecount is set.
            PrintCounter counter = null;
            if (device != null && device.printDevice != null)
                counter = device.printDevice.counters.getMaxCounter();
            // update / add alerts
            for (DeviceAlert alert : alerts) {

                // fix group id
                if (fixSupplyIndex != null && fixSupplyIndex.size() > 0 &&
                        alert.alertGroup == AlertGroups.markerSupplies.getValue() && alert.alertGroupIndex > -1 && fixSupplyIndex.containsKey(alert.alertGroupIndex))
                    alert.fixGroupIndex(fixSupplyIndex.get(alert.alertGroupIndex));

                // check ignore / store / store-hide
                AlertHandlingMethods handling = AlertHandlingMethods.get(alert.getHandlingMethod());
                // Ignored alerts are neither matched nor added, so on a full check a stored alert
                // that is now ignored remains cleared.
                if (handling != AlertHandlingMethods.ignore) {
                    DeviceAlert oldAlert;
                    alert.getSupply();
                    // Matching uses DeviceAlert.equals, so DeviceAlert defines which fields make
                    // two alerts the same.
                    oldAlert = this.getByAlert(alert);
                    // remove alert by index
                    if (alert.alertCode == AlertCodes.alertRemovalOfBinaryChangeEntry.getValue()) {
                        // A removal entry names an alert index. The stored alert with that index
                        // is marked cleared, and the removal entry itself is never added.
                        oldAlert = this.getByAlertIndex(alert.alertIndex);
                        if (oldAlert != null)
                            oldAlert.alertCleared = true;
                    } else if (oldAlert != null) {
                        // mark as not cleared
                        oldAlert.alertCleared = false;
                        // Kyocera/Utax: alert with private trap type 2 is marked as cleared
                        if (alert.privateTrapType == 2 && device.manufacturer.equalsIgnoreCase("kyocera")) {
                            // For these manufacturers, compared without regard to case, private
                            // trap type 2 reports a clearing, so the matched stored alert is
                            // cleared even though it was reported.
                            oldAlert.alertCleared = true;
                        }
                        if (alert.privateTrapType == 2 && device.manufacturer.equalsIgnoreCase("utax")) {
                            oldAlert.alertCleared = true;
                        }
                        // set flag cleared by trap on store alert object
                        alert.alertCleared = oldAlert.alertCleared;
                    } else {
                        // Kyocera/Utax: alert with private trap type 2 is marked as cleared and not added
                        if (alert.privateTrapType == 2 && device.manufacturer.equalsIgnoreCase("kyocera")) {
                            // A clearing report with no stored alert to clear is dropped, and
                            // continue skips the add.
                            alert.alertCleared = true;
                            continue;
                        }
                        if (alert.privateTrapType == 2 && device.manufacturer.equalsIgnoreCase("utax")) {
                            alert.alertCleared = true;
                            continue;
                        }
                        // The write lock is held only while stamping and appending the new alert.
                        this.getWriteLock();
                        try {
                            if (counter != null) {
                                // Records the print lifecount at the moment the alert was first
                                // detected.
                                alert.alertLifecount = counter.lifeCount;
                            }
                            // alert time older than two hours is replaced by the current time
                            Calendar cal = Calendar.getInstance();
                            // Example: an alert stamped three hours ago is before the two-hour
                            // cutoff and gets the current time, while one stamped an hour ago
                            // keeps its own time.
                            cal.add(Calendar.HOUR, -2);
                            if (alert.alertRealTime.before(cal.getTime())) {
                                alert.alertRealTime = new Timestamp(new Date().getTime());
                            }
                            // The alert is appended at the end, and the sort at the end of
                            // updateAlerts reorders the list.
                            this.add(alert);
                            try {
                                if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null)
                                    LogHandler.getHandler(LogManager.logger).logSnmp.info("New Alert (" +
                                            alert.alertCode + "/" + alert.alertDescription + ") detected for device: " +
                                            device.ipAddress + "/" + device.model);
                            } catch (Exception e) {
                                // A failure while logging is handed to the error handler so the
                                // alert stays added.
                                AgentErrorHandler.handleException(e, device);
                            }
                        } finally {
                            this.releaseWriteLock();
                        }
                    }
                }
            }
            // This second pass applies the clearing rules to every stored alert. Afterwards
            // handleLevelAlerts re-reads supply levels and sortByLevel orders the list.
            for (DeviceAlert alert : this) {
                // An alert that is still active resets its count, so the absences must fall in
                // consecutive rounds.
                if (alert.alertCleared) {
                    // condition if is alert 1100 <= code < 1200
                    if (alert.alertCode >= 1100 && alert.alertCode < 1200) {  // Is alert supply?
                        // Waste supply alerts use their own rounds setting instead of the supply
                        // setting.
                        int rounds = ConfigManager.currentConfig.getSnmpConfig().getKeepSupplyAlertRounds();
                        if (DeviceAlert.wasteSet.contains(AlertCodes.get(alert.alertCode)))
                            rounds = ConfigManager.currentConfig.getSnmpConfig().getKeepWasteAlertRounds();
                        //Check if supply alert can be marked as cleared - device should report alert for x rounds to be accepted as valid
                        if (alert.alertClearedCount >= rounds) {
                            if (counter != null)
                                alert.clearLifecount = counter.lifeCount;
                            alert.alertClearedTime = new Timestamp((new Date()).getTime());
                            alert.recordTimestamp = new Timestamp((new Date()).getTime());
                            // The count is reset so a reappearing alert starts counting from zero.
                            alert.alertClearedCount = 0;
                        } else {
                            // Un-clearing keeps the alert active and visible until enough rounds
                            // have passed.
                            alert.alertCleared = false;
                            alert.alertClearedCount++;
                        }
                    } else {
                        // Non-supply alerts are cleared at the first check that no longer reports
                        // them, stamped with lifecount and times.
                        if (counter != null)
                            alert.clearLifecount = counter.lifeCount;
                        alert.alertClearedTime = new Timestamp((new Date()).getTime());
                        alert.recordTimestamp = new Timestamp((new Date()).getTime());
                        alert.alertClearedCount = 0;
                    }
                } else
                    alert.alertClearedCount = 0;

                // Notification is decided only for active devices; cleared alerts return early
                // inside checkAlertNotification.
                if (!device.inactive) {
                    // get all active alerts
                    checkAlertNotification(alert);
                }

            }
            // set supply level from alert and run supply level test
            handleLevelAlerts(request);
        } finally {
        }
        // sort alerts by alert level - critical as first in list
        this.sortByLevel();
    }

    /**
     * Gets first alert with alert code equal to <code>alertCode</code>
     */
    public DeviceAlert getByCode(long alertCode) throws InterruptedException {
        // Returns the first alert with this code in current list order.
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertCode == alertCode)
                    return alert;
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    /**
     * Gets first alert matching alertIndex
     */
    public DeviceAlert getByAlertIndex(int alertIndex) throws InterruptedException {
        // Alert indexes are used by the removal entries in updateAlerts.
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertIndex == alertIndex)
                    return alert;
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    /**
     * Gets first alert matching alert
     */
    public DeviceAlert getByAlert(DeviceAlert alert) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceAlert alert2 : this) {
                // Uses DeviceAlert.equals, the same rule updateAlerts uses to match incoming
                // alerts.
                if (alert2.equals(alert)) {
                    return alert2;
                }
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    /**
     * Splits alerts by the cleared flag, returning either the active alerts or the cleared ones.
     */
    public DeviceAlertList getCleared(boolean cleared) throws InterruptedException {
        DeviceAlertList result = new DeviceAlertList((NetworkDevice) this.parent);
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertCleared == cleared)
                    result.add(alert);
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }

    public void cleanCleared() throws InterruptedException {
        // Iterating over a snapshot allows remove on the live list without disturbing the loop.
        List<DeviceAlert> alertList = new ArrayList<DeviceAlert>(this);
        this.getWriteLock();
        try {
            for (DeviceAlert alert : alertList) {
                if (alert.alertCleared)
                    this.remove(alert);
            }
        } finally {
            this.releaseWriteLock();
        }
    }

    /***
     * Gets first DeviceAlert object with code and timestamp
     * @param alertCode - alert code
     * @param timeStamp - alert time
     */
    public DeviceAlert getByCodeAndTime(long alertCode, long timeStamp) throws InterruptedException {
        // Both the code and the alertTime value must match exactly.
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertCode == alertCode && alert.alertTime == timeStamp)
                    return alert;
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    /***
     * Gets first DeviceAlert object with alertId as <code>alertId</code>
     * @param alertId unique identifier of alert
     */
    public DeviceAlert getById(int alertId) throws InterruptedException {
        // Matches on alertId, the key that sync uses to pair local and remote alerts.
        getReadLock();
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertId == alertId)
                    return alert;
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    public DeviceAlertList getCriticalAlerts(boolean cleared) throws InterruptedException {
        getReadLock();
        // Critical means alertLevel equals the critical value; cleared selects active or cleared
        // alerts.
        DeviceAlertList resultList = new DeviceAlertList((NetworkDevice) this.parent);
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertLevel == AlertServerityLevels.critical.getValue() &&
                        alert.alertCleared == cleared)
                    resultList.add(alert);
            }
        } finally {
            releaseReadLock();
        }
        return resultList;
    }

    /**
     * Stops at the first active critical alert, and an empty list gives false.
     */
    public Boolean hasCriticalAlerts() throws InterruptedException {
        getReadLock();
        try {
            for (DeviceAlert alert : this)
                if (alert.alertLevel == AlertServerityLevels.critical.getValue() &&
                        !alert.alertCleared)
                    return true;
        } finally {
            releaseReadLock();
        }
        return false;
    }

    public DeviceAlertList getNonCriticalAlerts(boolean cleared) throws InterruptedException {
        getReadLock();
        // Complements getCriticalAlerts: alerts at any level other than critical are taken.
        DeviceAlertList resultList = new DeviceAlertList((NetworkDevice) this.parent);
        try {
            for (DeviceAlert alert : this) {
                if (alert.alertLevel != AlertServerityLevels.critical.getValue() &&
                        alert.alertCleared == cleared) {
                    resultList.add(alert);
                }
            }
        } finally {
            releaseReadLock();
        }
        return resultList;
    }

    /***
     * Sort DeviceAlertList by severity level
     */
    public void sortByLevel() throws InterruptedException {
        getWriteLock();
        try {
            // Collections.sort is stable, so alerts with equal level and code keep their relative
            // order.
            Collections.sort(this, new Comparator<DeviceAlert>() {

                @Override
                public int compare(DeviceAlert o1, DeviceAlert o2) {
                    // Each level's sort id decides order, with the higher sort id first.
                    int sortId1 = AlertServerityLevels.get(o1.alertLevel).getSortId();
                    int sortId2 = AlertServerityLevels.get(o2.alertLevel).getSortId();
                    if (sortId1 == sortId2) {
                        if (o1.alertCode == o2.alertCode)
                            return 0;
                        else {
                            // Within one level codes ascend. Example: 1108 and 1101 at the same
                            // level sort as 1101 then 1108.
                            return (o1.alertCode < o2.alertCode) ? -1 : 1;
                        }
                    } else {
                        return sortId1 > sortId2 ? -1 : 1;
                    }
                }
            });
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Updates alert/handling object from remote value using alertId to sync
     * @param remote - remote object to sync
     */
    public void sync(DeviceAlertList remote) throws InterruptedException {
        // Each remote alert is looked up by alertId. getById takes its own read lock before the
        // write lock is taken for an add.
        for (DeviceAlert alert : remote) {
            DeviceAlert local = getById(alert.alertId);
            // add missing entry or update existing one
            if (local == null) {
                this.getWriteLock(LogManager.logger.getLogSync());
                try {
                    // New entries are re-parented to this list's device before being added.
                    alert.setParent(this.parent);
                    this.add(alert);
                } finally {
                    this.releaseWriteLock(LogManager.logger.getLogSync());
                }
            } else {
                // Only the cleared and reported state is copied onto an existing alert, and the
                // remote recordTimestamp is passed to updateMaxTimestamp.
                local.alertCleared = alert.alertCleared;
                local.alertClearedTime = alert.alertClearedTime;
                local.alertReported = alert.alertReported;
                local.alertReportedTime = alert.alertReportedTime;
                local.updateMaxTimestamp(alert.recordTimestamp);
            }
        }
    }
}
