/*
 * Holds supply parts in a lock-guarded list and answers lookups by id, unique key, manufacturer
 * and model, or a toner's supply key, each under the read lock, returning a single part or a new
 * list. Changes such as addByToner, sorting, replace and delete take the write lock. delete and
 * removeById first find the part through getById, which takes and releases its own read lock, and
 * only then take the write lock. getFiltered and sortBy produce filtered and sorted views, and
 * Sync merges a remote list into this one after applying the deletions recorded on both sides.
 */
package components.agent.device.list;

import components.agent.device.NetworkDevice;
import components.agent.device.SupplyPart;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class SupplyPartList extends ReadWriteLockList<SupplyPart> {

    /**
     * Orders parts by the string form of a bean property read through BeanUtils.getProperty; every
     * property name takes this reflective path, and a null or unreadable property counts as the
     * empty string, so such parts sort before all non-empty values in ascending order.
     */
    public class StringSortComparator implements Comparator<SupplyPart> {

        private String property;
        private String direction;

        public StringSortComparator(String property, String direction) {
            this.property = property;
            this.direction = direction;
        }

        public int compare(SupplyPart o1, SupplyPart o2) {
            String val1 = "";
            String val2 = "";
            switch (property) {
            default:
                try {
                    Object op1 = BeanUtils.getProperty(o1, this.property);
                    Object op2 = BeanUtils.getProperty(o2, this.property);
                    if (op1 != null)
                        val1 = op1.toString();
                    if (op2 != null)
                        val2 = op2.toString();
                } catch (IllegalAccessException | NoSuchFieldException e) {
                }
            }

            // Direction is matched ignoring case: "asc" or "ASC" gives natural String order, and
            // any other value reverses it by swapping the operands; the ordering is
            // case-sensitive, so "B" sorts before "a" in ascending order.
            if (direction.toUpperCase().equals("ASC"))
                return val1.compareTo(val2);
            else
                return val2.compareTo(val1);
        }

    }

    /**
     * Linear scan that returns the first part whose partId equals the argument, or null; parts
     * with a null partId are skipped, so a null argument never matches.
     */
    public SupplyPart getById(String partId) throws InterruptedException {
        getReadLock();
        try {
            SupplyPart f = null;
            for (SupplyPart t : this) {
                if (t.partId != null && t.partId.equals(partId)) {
                    f = t;
                    break;
                }
            }
            return f;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * A null or empty manufacturer or model acts as a wildcard for that field, while a non-empty
     * value must match exactly, including case; with both empty the result is a new list holding
     * every part.
     */
    public SupplyPartList getByManufacturerModel(String manufacturer, String model) throws InterruptedException {
        SupplyPartList result = new SupplyPartList();
        getReadLock();
        try {
            for (SupplyPart t : this) {
                boolean match1 = false;
                boolean match2 = false;
                if (!StringUtils.isNullOrEmpty(manufacturer)) {
                    if (t.manufacturer.equals(manufacturer))
                        match1 = true;
                } else
                    match1 = true;
                if (!StringUtils.isNullOrEmpty(model)) {
                    if (t.model.equals(model))
                        match2 = true;
                } else
                    match2 = true;
                if (match1 && match2)
                    result.add(t);
            }
        } finally {
            releaseReadLock();
        }
        return result;
    }

    /**
     * Exact manufacturer match ignoring case; the argument is lower-cased, so it must not be null.
     */
    public SupplyPartList getByManufacturer(String manufacturer) throws InterruptedException {
        SupplyPartList resList = new SupplyPartList();
        getReadLock();
        try {
            for (SupplyPart t : this) {
                if (t.manufacturer.toLowerCase().equals(manufacturer.toLowerCase()))
                    resList.add(t);
            }
        } finally {
            releaseReadLock();
        }
        return resList;
    }

    /**
     * Compares getUniqueKey values ignoring case and returns the first match in list order, or
     * null when none matches.
     */
    public SupplyPart getByPart(SupplyPart part) throws InterruptedException {
        getReadLock();
        try {
            String partKey = part.getUniqueKey();
            for (SupplyPart p : this) {
                if (partKey.equalsIgnoreCase(p.getUniqueKey()))
                    return p;
            }
        } finally {
            releaseReadLock();
        }
        return null;
    }

    /**
     * Uses the same key match as getByPart but collects every match in list order, so parts
     * sharing one key all appear; the result is a plain ArrayList, not a lock-guarded list.
     */
    public List<SupplyPart> getAllByPart(SupplyPart part) throws InterruptedException {
        getReadLock();
        List<SupplyPart> res = new ArrayList<SupplyPart>();
        try {
            String partKey = part.getUniqueKey();
            for (SupplyPart p : this) {
                if (partKey.equalsIgnoreCase(p.getUniqueKey()))
                    res.add(p);
            }
            return res;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * The device only gates the lookup: it must be non-null with a non-empty manufacturer and
     * model, and the match itself compares the toner's supply key with each part's unique key,
     * ignoring case.
     */
    public SupplyPart getByToner(NetworkDevice device, Toner toner) throws Exception {
        getReadLock();
        try {
            if (device == null)
                return null;

            if (!StringUtils.isNullOrEmpty(device.manufacturer) && !StringUtils.isNullOrEmpty(device.model)) {
                String supplyKey = toner.getSupplyKey();
                for (SupplyPart p : this) {
                    if (supplyKey.equalsIgnoreCase(p.getUniqueKey()))
                        return p;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Creates and appends a part for the toner under the write lock and returns it, or returns
     * null when the device is null or lacks a manufacturer or model; it does not look for an
     * existing part first.
     */
    public SupplyPart addByToner(NetworkDevice device, Toner toner) throws InterruptedException {
        getWriteLock();
        try {
            if (device == null)
                return null;

            if (!StringUtils.isNullOrEmpty(device.manufacturer) && !StringUtils.isNullOrEmpty(device.model)) {
                // Manufacturer, model and description are stored lower-cased, while
                // supplyPartDescription keeps the toner's original casing.
                String manufacturer = device.manufacturer.toLowerCase();
                String model = device.model.toLowerCase();
                String description = "";
                String supplyDesc = "";
                // Without a toner description the index becomes the description, for example index
                // 2 gives "2", and supplyPartDescription stays empty.
                if (StringUtils.isNullOrEmpty(toner.tonerDescription))
                    description = String.format("%d", toner.tonerIndex);
                else {
                    description = toner.tonerDescription.toLowerCase();
                    supplyDesc = toner.tonerDescription;
                }
                SupplyPart p = new SupplyPart();
                p.manufacturer = manufacturer;
                p.model = model;
                p.tonerType = toner.tonerType;
                p.tonerColor = toner.tonerColor;
                p.tonerIndex = toner.tonerIndex;
                p.tonerDescription = description;

                p.supplyPartDescription = supplyDesc;

                // Pages reach is set only from a maximum above 100 measured in sheets or
                // impressions: 3000 sheets sets it to 3000, while 80 sheets, or any other unit,
                // leaves it unset.
                TonerLevel level = toner.tonerLevels.getMaxLevel();
                if (level != null) {
                    TonerUnitTypes unit = TonerUnitTypes.get(toner.tonerUnitType);
                    if (unit != TonerUnitTypes.unknownTonerUnitType && level.tonerMaxLevel > 100 && (unit == TonerUnitTypes.sheets || unit == TonerUnitTypes.impressions)) {
                        p.supplyPagesReach = level.tonerMaxLevel;
                    }
                }
                this.add(p);
                return p;
            }
            return null;
        } finally {
            releaseWriteLock();
        }
    }


    /**
     * Sorts in place by manufacturer concatenated with model, case-sensitive, and returns this
     * same list for chaining.
     */
    public SupplyPartList sortByManuModel() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<SupplyPart>() {
                @Override
                public int compare(SupplyPart o1, SupplyPart o2) {
                    String t1 = o1.manufacturer + o1.model;
                    String t2 = o2.manufacturer + o2.model;
                    return t1.compareTo(t2);
                }
            });
        } finally {
            releaseWriteLock();
        }
        return this;
    }

    /**
     * Each part decides through needsSync, given the force flag, the change list and the last sync
     * time; the parts that need syncing are collected in a new list.
     */
    @XmlTransient
    public SupplyPartList getUnsynced(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
        getReadLock();
        try {
            SupplyPartList contactsList = new SupplyPartList();
            for (SupplyPart c : this) {
                if (c.needsSync(force, changeList, syncTimestamp))
                    contactsList.add(c);
            }

            return contactsList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * The lookup runs before the write lock is taken, so the part is first found by partId and
     * then removed by its index under the lock.
     */
    public void delete(SupplyPart supplyPart) throws InterruptedException {
        SupplyPart part = this.getById(supplyPart.partId);
        getWriteLock();
        try {
            int idx = this.indexOf(part);
            this.remove(idx);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Puts the given part at the position of the part with the same partId, keeping list order;
     * for example, in [A, B, C] a new B lands at index 1.
     */
    public void replace(SupplyPart supplyPart) throws InterruptedException {
        getWriteLock();
        try {
            int idx = indexOf(this.getById(supplyPart.partId));
            this.remove(idx);
            this.add(idx, supplyPart);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * A missing id changes nothing; remove(Object) drops the first element equal to the part that
     * was found.
     */
    public void removeById(String partId) throws InterruptedException {
        SupplyPart g = getById(partId);
        getWriteLock();
        try {
            if (g != null)
                this.remove(g);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Reads the filter keys "manufacturer", "model" and "searchValue"; a missing key counts as
     * empty, and an empty filter is not applied.
     */
    public SupplyPartList getFiltered(Map<String, Object> filters) throws InterruptedException {
        String manufacturer = filters.get("manufacturer") == null ? "" : filters.get("manufacturer").toString();
        String model = filters.get("model") == null ? "" : filters.get("model").toString();
        String searchValue = filters.get("searchValue") == null ? "" : filters.get("searchValue").toString();

        SupplyPartList resList = new SupplyPartList();
        getReadLock();
        try {
            for (SupplyPart n : this) {
                // A part is dropped when a manufacturer or model filter is set and the part's
                // field is empty or, once upper-cased, differs from the filter, so a filter value
                // matches only when it is given in upper case, for example "ACME" matches a stored
                // "acme".
                if (
                        !StringUtils.isNullOrEmpty(manufacturer) && StringUtils.isNullOrEmpty(n.manufacturer)
                                || !StringUtils.isNullOrEmpty(manufacturer) && !StringUtils.isNullOrEmpty(n.manufacturer) && !n.manufacturer.toUpperCase().equals(manufacturer)
                                ||
                                !StringUtils.isNullOrEmpty(model) && StringUtils.isNullOrEmpty(n.model)
                                || !StringUtils.isNullOrEmpty(model) && !StringUtils.isNullOrEmpty(n.model) && !n.model.toUpperCase().equals(model)

                        )
                    continue;

                // With a search value, the part is added once if any of the three fields contains
                // it, ignoring case; Pattern.quote makes regex characters literal, and a null or
                // unreadable field throws inside the try and is skipped.
                if (!StringUtils.isNullOrEmpty(searchValue)) {
                    String[] fieldNames = {"supplyPartNo", "supplyPartDescription", "tonerDescription"};
                    for (String field : fieldNames) {
                        try {
                            String value = (String) BeanUtils.getProperty(n, field);
                            if (value.matches("(?i).*" + Pattern.quote(searchValue) + ".*")) {
                                resList.add(n);
                                break;
                            }
                        } catch (Exception ignored) {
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
     * Uses only the first entry the map's iterator yields, taking its key as the property and its
     * value as the direction; an empty map makes next() throw NoSuchElementException.
     */
    public void sortBy(Map<String, String> sort) throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new SupplyPartList.StringSortComparator(sort.entrySet().iterator().next().getKey(), sort.entrySet().iterator().next().getValue()));
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Returns true when anything was deleted locally or added from the remote list, because the
     * flag also counts additions.
     */
    public boolean Sync(SupplyPartList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws Exception {
        boolean deleted = false;
        // Applies the deletions the remote side recorded for SupplyPart: each matching local part
        // is deleted through the device handler's supply parts and through the store handler, and
        // a failure is logged before the loop moves on to the next item.
        for (ObjectChange item : remoteChanges.getDeletions(SupplyPart.class.getSimpleName())) {
            SupplyPart object = null;
            try {
                object = this.getById(item.objectId);
                if (object != null) {
                    agentHandler.deviceHandler.getSupplyParts().delete(object);
                    agentHandler.getStoreHandler().deletePart(object);
                    deleted = true;
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        // With no remote list, only the remote deletions apply.
        if (remoteList == null)
            return deleted;

        // Remove local deleted objects from remote list
        for (ObjectChange item : localChanges.getDeletions(SupplyPart.class.getSimpleName())) {
            SupplyPart object = null;
            try {
                // This keeps a part deleted here from being added back by the merge below.
                object = remoteList.getById(item.objectId);
                if (object != null)
                    remoteList.removeById(object.partId);
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        // A remote part missing locally is added itself, not copied; an existing local part keeps
        // its identity and receives the remote values through BeanUtils.copyObject.
        for (SupplyPart remote : remoteList) {
            SupplyPart local = this.getById(remote.partId);
            if (local == null) {
                // Supply part does not exist locally, add it
                this.add(remote);
                deleted = true;
            } else {
                // When syncPropertyChanges reports a change, the remote part's timestamp is
                // updated with the local record timestamp through updateMaxTimestamp before the
                // copy.
                if (remote.syncPropertyChanges(local, localChanges, remoteChanges))
                    remote.updateMaxTimestamp(local.recordTimestamp);
                BeanUtils.copyObject(remote, local, true);
            }
        }
        return deleted;
    }

}
