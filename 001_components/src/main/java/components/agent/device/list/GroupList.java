/*
 * Holds the agent's device groups under the inherited read/write lock: lookups take the read lock,
 * scan in list order and return the first match, while edits and sorting take the write lock.
 * Cascade methods strip a deleted recipient group, location or toner threshold from every group,
 * and filter methods return new GroupList instances. Sync merges a remote copy into this list by
 * first applying remote deletions, then dropping locally deleted groups from the remote copy, then
 * adding or replacing groups by groupId.
 */
package components.agent.device.list;

import components.agent.contacts.Location;
import components.agent.contacts.RecipientGroup;
import components.agent.device.DeviceGroup;
import components.agent.device.IpRange;
import components.agent.device.TonerThresholdValue;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class GroupList extends ReadWriteLockList<DeviceGroup> {
    /**
     * Compares each group's groupId with equals, so a null argument matches nothing and the result
     * is null when no group has the id.
     */
    public DeviceGroup getById(String groupId) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup g : this) {
                if (g.groupId.equals(groupId)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Delegates to every group while the write lock is held, so no reader sees a half-cleaned
     * list; the location and toner threshold methods below follow the same pattern.
     */
    public void removeRecipientGroup(RecipientGroup recipientGroup) throws Exception {
        getWriteLock();
        try {
            for (DeviceGroup group : this) {
                group.removeRecipientGroup(recipientGroup);
            }
        } finally {
            releaseWriteLock();
        }
    }

    public void removeLocation(Location location) throws Exception {
        getWriteLock();
        try {
            for (DeviceGroup group : this) {
                group.removeLocation(location);
            }
        } finally {
            releaseWriteLock();
        }
    }

    public void removeTonerThresholdValue(TonerThresholdValue threshold) throws Exception {
        getWriteLock();
        try {
            for (DeviceGroup group : this) {
                group.removeTonerThresholdValue(threshold);
            }
        } finally {
            releaseWriteLock();
        }
    }

    public DeviceGroup getByName(String groupName) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup g : this) {
                if (g.groupName.equals(groupName)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Lowercases both names with the default locale before comparing, so "Office" and "OFFICE"
     * find the same group.
     */
    public DeviceGroup getByNameCI(String groupName) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup g : this) {
                if (g.groupName.toLowerCase().equals(groupName.toLowerCase())) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Collects every group whose contactId equals the location's contactId into a new list, which
     * is empty rather than null when none match.
     */
    public GroupList getByLocation(Location location) throws InterruptedException {
        GroupList groups = new GroupList();
        getReadLock();
        try {
            for (DeviceGroup g : this) {
                if (g.contactId.equals(location.contactId)) {
                    groups.add(g);
                }
            }
            return groups;
        } finally {
            releaseReadLock();
        }
    }

    public DeviceGroup getByLocationId(String locationId) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup g : this) {
                if (g.contactId.equals(locationId)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public void removeById(String groupId) throws InterruptedException {
        DeviceGroup g = getById(groupId);
        getWriteLock();
        try {
            if (g != null) {
                remove(g);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Puts the group into the slot of the one with the same groupId, keeping its position, and
     * returns the displaced group. The id must already be present, otherwise indexOf gives -1 and
     * remove(-1) throws IndexOutOfBoundsException.
     */
    public DeviceGroup replace(DeviceGroup group) throws InterruptedException {
        DeviceGroup old = null;
        getWriteLock();
        try {
            old = getById(group.groupId);
            int idx = indexOf(old);
            remove(idx);
            add(idx, group);
        } finally {
            releaseWriteLock();
        }
        return old;
    }

    /**
     * Orders groups by name ignoring case, so "alpha" sorts before "Beta".
     */
    public synchronized void sortByName() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<DeviceGroup>() {
                @Override
                public int compare(DeviceGroup o1, DeviceGroup o2) {
                    return o1.groupName.compareToIgnoreCase(o2.groupName);
                }
            });
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * A null login, or one without groups, gets this list itself rather than a copy, so changes
     * made through the result also affect this list.
     */
    public GroupList getByUser(UserLogin login) throws InterruptedException {
        if (login == null) {
            return this;
        }
        if (!login.hasGroups()) {
            return this;
        }
        GroupList resList = new GroupList();
        getReadLock();
        try {
            // The outer loop over groups keeps the result in this list's order; a group id that
            // appears twice in the login adds that group twice.
            for (DeviceGroup n : this) {
                for (String groupId : login.getGroupIds()) {
                    if (n.groupId.equals(groupId)) {
                        resList.add(n);
                    }
                }
            }
            return resList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Builds a new list of the groups whose needsSync accepts the force flag, change list and
     * timestamp; the group objects are shared with this list.
     */
    @XmlTransient
    public GroupList getUnsynced(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
        getReadLock();
        try {
            GroupList contactsList = new GroupList();

            for (DeviceGroup c : this) {
                if (c.needsSync(force, changeList, syncTimestamp)) {
                    contactsList.add(c);
                }
            }

            return contactsList;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Scans groups in list order and each group's ranges in order, so when ranges of several
     * groups overlap, the earliest group in the list wins.
     */
    public DeviceGroup getByIP(String ipAddress) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup group : this) {
                for (IpRange range : group.ipRanges) {
                    if (range.isInRange(ipAddress)) {
                        return group;
                    }
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public String getGroupIdByIP(String ipAddress) throws InterruptedException {
        getReadLock();
        try {
            for (DeviceGroup group : this) {
                for (IpRange range : group.ipRanges) {
                    if (range.isInRange(ipAddress)) {
                        return group.groupId;
                    }
                }
            }
            // When no range contains the address the result is "0", whereas getByIP returns null
            // in the same case.
            return "0";
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Failures while applying deletions go to AgentErrorHandler and the loop continues, but an
     * exception in the final merge loop propagates to the caller.
     */
    public void Sync(GroupList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges,
                     AgentHandlersCollection agentHandler) throws Exception {
        // A remote deletion deletes the group through the store handler and then removes it by
        // groupId from the device handler's group list.
        for (ObjectChange item : remoteChanges.getDeletions("DeviceGroup")) {
            DeviceGroup object = null;
            try {
                object = getById(item.objectId);
                if (object != null) {
                    agentHandler.getStoreHandler().deleteDeviceGroup(object);
                    agentHandler.deviceHandler.getDeviceGroups().removeById(object.groupId);

                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }



        // A null remoteList still lets the remote deletions above apply, but skips all adding and
        // replacing.
        if (remoteList != null) {
            // Groups deleted locally are dropped from the remote copy before merging, so the loop
            // below does not bring them back.
            for (ObjectChange item : localChanges.getDeletions("DeviceGroup")) {
                DeviceGroup object = null;
                try {
                    object = remoteList.getById(item.objectId);
                    if (object != null) {
                        remoteList.removeById(object.groupId);
                    }
                } catch (Exception e) {
                    AgentErrorHandler.handleException(e);
                }
            }

            for (DeviceGroup remote : remoteList) {

                // A null or empty contractId means the group has no contract, so the contract
                // object is cleared before the group is stored.
                if (StringUtils.isNullOrEmpty(remote.contract.contractId)) {
                    remote.contract = null;
                }

                DeviceGroup local = getById(remote.groupId);
                if (local == null) {
                    this.add(remote);
                } else {


                    // When syncPropertyChanges reports a change, updateMaxTimestamp is given the
                    // local group's recordTimestamp.
                    if (remote.syncPropertyChanges(local, localChanges, remoteChanges)) {
                        remote.updateMaxTimestamp(local.recordTimestamp);
                    }
                    // replace can find the id here because getById just returned a group for it,
                    // and the remote group takes the local one's position.
                    replace(remote);
                }
            }
        }
    }


}
