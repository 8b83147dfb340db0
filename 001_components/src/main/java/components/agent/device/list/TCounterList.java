/*
 * Keeps counter definitions for one agent, identified by name ignoring case, with lookups under
 * the read lock and additions, sorting and merging under the write lock. A new name is persisted
 * through the store handler for the stored agent id and marks the list dirty. getVerticalValues
 * turns the definitions into a numbered set of values for one counter row.
 */
package components.agent.device.list;

import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.TCounterRow;
import components.agent.manager.AgentManager;
import components.base.utils.BeanUtils;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TCounterList extends BaseParentList<TCounter> {

    /**
     * Set by addCounter when a new name is added; no method here clears it.
     */
    public boolean dirty = false;
    String agentId;

    /**
     * Used by getVerticalValues, which builds its result without an agent id.
     */
    private TCounterList() {

    }

    public TCounterList(String agentId) {
        super(null);
        this.agentId = agentId;
    }

    public TCounter getById(int id) throws InterruptedException {
        getReadLock();
        try {
            for (TCounter c : this)
                if (c.counterId == id)
                    return c;
            return null;
        } finally {
            releaseReadLock();
        }

    }

    public TCounter getByOid(String counterOid) throws InterruptedException {
        getReadLock();
        try {
            for (TCounter c : this)
                if (c.counterOid.equalsIgnoreCase(counterOid))
                    return c;
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public TCounter getByName(String counterName) throws InterruptedException {
        getReadLock();
        try {
            for (TCounter c : this)
                if (c.counterName.equalsIgnoreCase(counterName))
                    return c;
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Adds the counter only when no counter has the same name ignoring case, then persists the
     * name; a duplicate name returns false and changes nothing.
     */
    public boolean addCounter(TCounter counter) throws Exception {
        boolean added = false;
        getWriteLock();
        try {
            TCounter old = this.getByName(counter.counterName);
            if (old == null) {
                this.add(counter);
                added = true;
                AgentManager.getInstance().getStoreHandler(agentId).persistTCounterName(counter);
                dirty = true;
            }
        } finally {
            releaseWriteLock();
        }
        return added;
    }

    /**
     * Only the counters' flags change, not the list itself, and this runs under the read lock.
     */
    public void setDeleted() throws InterruptedException {
        getReadLock();
        try {
            for (TCounter c : this)
                c.deleted = true;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Merges by name ignoring case, under the write lock. Matched locals keep their identity and take
     * the remote values.
     */
    public void sync(TCounterList remoteList) throws Exception {
        getWriteLock();
        try {
            for (TCounter remote : remoteList) {
                TCounter local = this.getByName(remote.counterName);
                if (local == null)
                    this.add(remote);
                else
                    BeanUtils.copyObject(remote, local, true);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Force or a missing sync time always means a sync is needed; otherwise the result is true as
     * soon as one counter needs it, and an empty list gives false.
     */
    public boolean needsSync(boolean force, Timestamp syncTimestamp) {
        if (force)
            return true;

        if (syncTimestamp == null)
            return true;

        for (TCounter t : this) {
            if (t.needsSync(force, syncTimestamp)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void sortByName() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<TCounter>() {
                @Override
                public int compare(TCounter o1, TCounter o2) {
                    return o1.counterName.compareToIgnoreCase(o2.counterName);
                }
            });
        } finally {
            releaseWriteLock();
        }

    }

    /**
     * Each counter becomes a small clone numbered from 1 in list order, dated with the counter's
     * check date and given its value from the row; for example, three counters give ids 1, 2 and
     * 3.
     */
    public TCounterList getVerticalValues(PrintCounter counter, TCounterRow row) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {

        TCounterList res = new TCounterList();
        int id = 1;
        for (TCounter t : this) {
            TCounter c = t.smallClone();
            c.counterId = id;
            id++;
            c.counterDate = counter.counterCheckDate;
            c.setValue(row);
            res.add(c);
        }

        return res;
    }

}
