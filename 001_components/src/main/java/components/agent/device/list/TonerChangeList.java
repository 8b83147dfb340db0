/*
 * Keeps the toner changes recorded for one toner and picks entries by id, by lowest or highest id,
 * or by whether a change date is set, with special handling for an id of 0 in the pickers.
 * clearSend drops sent entries, while getUnsend lists dated, numbered entries not yet sent. sync
 * applies deletions from both sides and then reduces this list to a single entry, whichever of the
 * remote and local maximum has the higher id.
 */
package components.agent.device.list;

import components.agent.device.Toner;
import components.agent.device.TonerChange;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.common.log.LogManager;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerChangeList extends BaseParentList<TonerChange> {

    private TonerChangeList() {

    }

    public TonerChangeList(Toner toner) {
        super(toner);
    }

    /**
     * Sorts ids in ascending order in place, so an id of 0 comes before every positive id.
     */
    public void sortById() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<TonerChange>() {
                @Override
                public int compare(TonerChange o1, TonerChange o2) {
                    if (o1.tonerChangeId == o2.tonerChangeId)
                        return 0;
                    else
                        return (o1.tonerChangeId < o2.tonerChangeId ? -1 : 1);
                }
            });
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * An id of 0 is picked only while nothing else has been picked yet, so it never resets the
     * maximum. A later positive id larger than maxId still replaces it.
     */
    public TonerChange getMaxId() throws InterruptedException {
        getReadLock();
        try {
            TonerChange s = null;
            int maxId = 0;
            for (TonerChange p : this) {
                // For example, ids 0, 5, 3 pick the 0 entry first, then 5, which 3 does not beat;
                // an empty list returns null.
                if (p.tonerChangeId > maxId || (p.tonerChangeId == 0 && s == null)) {
                    maxId = p.tonerChangeId;
                    s = p;
                }
            }
            return s;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Returns the entry with the lowest id; an id of 0 always replaces the current pick.
     */
    public TonerChange getMinId() throws InterruptedException {
        getReadLock();
        try {
            TonerChange s = null;
            int minId = Integer.MAX_VALUE;
            for (TonerChange p : this) {
                // For example, ids 4, 0, 2 pick 4, then 0, and 2 is not below 0, so the 0 entry is
                // returned.
                if (p.tonerChangeId < minId || p.tonerChangeId == 0) {
                    minId = p.tonerChangeId;
                    s = p;
                }
            }
            return s;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * An id of 0 always replaces the current pick and resets the maximum, limited to entries that
     * have a change date.
     */
    public TonerChange getMaxChanged() throws InterruptedException {
        getReadLock();
        try {
            TonerChange s = null;
            int maxId = 0;
            for (TonerChange p : this) {
                // For example, dated ids 7, 0, 3 pick 7, then 0, which resets the maximum, then 3,
                // so the result depends on list order.
                if ((p.tonerChangeId > maxId || p.tonerChangeId == 0) && p.tonerchangeDate != null) {
                    maxId = p.tonerChangeId;
                    s = p;
                }
            }
            return s;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * An id of 0 always replaces the current pick and resets the maximum, limited to entries
     * without a change date.
     */
    public TonerChange getMaxUnChanged() throws InterruptedException {
        getReadLock();
        try {
            TonerChange s = null;
            int maxId = 0;
            for (TonerChange p : this) {
                // Depends on list order in the same way as getMaxChanged, but over undated
                // entries.
                if ((p.tonerChangeId > maxId || p.tonerChangeId == 0) && p.tonerchangeDate == null) {
                    maxId = p.tonerChangeId;
                    s = p;
                }
            }
            return s;
        } finally {
            releaseReadLock();
        }
    }

    public TonerChange getById(int tonerChangeId) throws InterruptedException {
        getReadLock();
        try {
            for (TonerChange t : this)
                if (t.tonerChangeId == tonerChangeId)
                    return t;
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Drops every sent entry and then re-adds the newest dated one if it was dropped. keepLast is
     * not read.
     */
    public void clearSend(boolean keepLast) throws InterruptedException {
        // The newest dated entry is picked first, under its own read lock, before the write lock
        // is taken.
        TonerChange changed = this.getMaxChanged();

        ArrayList<TonerChange> resultList = new ArrayList<TonerChange>();

        getWriteLock();
        try {
            // Sent entries are collected first and removed afterwards, so the list is not changed
            // while it is being iterated.
            for (TonerChange change : this) {
                if (change.tonerChangeSend)
                    resultList.add(change);
            }

            for (TonerChange change : resultList)
                this.remove(change);

            // The kept entry goes back at the end of the list, not at its old position.
            if (changed != null && resultList.contains(changed))
                this.add(changed);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Only entries that have a non-zero id and a change date and are not yet sent qualify; the
     * result is a new plain list.
     */
    public List<TonerChange> getUnsend() throws InterruptedException {
        ArrayList<TonerChange> resultList = new ArrayList<TonerChange>();
        getReadLock();
        try {
            for (TonerChange p : this) {
                if (p.tonerChangeId != 0 && p.tonerchangeDate != null && !p.tonerChangeSend)
                    resultList.add(p);
            }
            return resultList;
        } finally {
            releaseReadLock();
        }
    }

    public boolean addTonerChange(TonerChange change) throws InterruptedException {
        if (change != null) {
            getWriteLock();
            try {
                this.add(change);
            } finally {
                releaseWriteLock();
            }

            return true;
        } else
            return false;
    }

    /**
     * Removes the entry getMinId picks before appending, so a non-empty list keeps its size; for
     * example, ids 3 and 5 plus a new 6 leave 5 and 6.
     */
    public boolean addTonerChangeCalcBase(TonerChange change) throws InterruptedException {
        if (change != null) {
            removeMinChanged();
            getWriteLock();
            try {
                this.add(change);
            } finally {
                releaseWriteLock();
            }

            return true;
        } else
            return false;
    }

    /**
     * Removes whichever entry getMinId picks, whatever its change date; an empty list is left as
     * it is.
     */
    public void removeMinChanged() throws InterruptedException {
        TonerChange c = this.getMinId();
        getWriteLock();
        try {
            if (c != null)
                this.remove(c);
        } finally {
            releaseWriteLock();
        }
    }

    public void removeById(int changeId) throws InterruptedException {
        TonerChange change = getById(changeId);
        getWriteLock();
        try {
            if (change != null)
                this.remove(change);
        } finally {
            releaseWriteLock();
        }
    }

    public void sync(TonerChangeList remoteList, ObjectChangesList localChanges, ObjectChangesList remoteChanges, AgentHandlersCollection agentHandler) throws InterruptedException {
        // Remote deletions carry the id as text, which is parsed to int; a parse or store failure
        // is logged and the loop continues.
        for (ObjectChange item : remoteChanges.getDeletions(TonerChange.class.getSimpleName())) {
            TonerChange object = null;
            try {
                object = this.getById(Integer.parseInt(item.objectId));
                if (object != null) {
                    this.removeById(Integer.parseInt(item.objectId));
                    agentHandler.getStoreHandler().deleteTonerChange(object);
                }
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        if (remoteList == null)
            return;

        // Drops the ids deleted here from the remote list so they cannot win the pick below.
        for (ObjectChange item : localChanges.getDeletions(TonerChange.class.getSimpleName())) {
            TonerChange object = null;
            try {
                object = remoteList.getById(Integer.parseInt(item.objectId));
                if (object != null)
                    remoteList.removeById(Integer.parseInt(item.objectId));
            } catch (Exception e) {
                AgentErrorHandler.handleException(e);
            }
        }

        // Both maxima are taken before the write lock. With a remote entry the list is cleared and
        // keeps one entry, the higher id, with ties going to remote: remote 8 and local 5 keep
        // remote 8. With no remote entry the local list is left as it is.
        TonerChange r = remoteList.getMaxId();
        TonerChange l = this.getMaxId();
        if (r != null) {
            getWriteLock(LogManager.logger.getLogSync());
            try {
                clear();
                if (l != null) {
                    if (r.tonerChangeId >= l.tonerChangeId) {
                        add(r);
                    } else {
                        add(l);
                    }
                } else
                    add(r);
            } finally {
                releaseWriteLock(LogManager.logger.getLogSync());
            }
        }
    }

}
