/*
 * Holds CounterClearing entries and answers lookups by id, by type, by highest id within a type,
 * and for entries that need syncing. Every query holds the read lock only for its own scan and
 * releases it in finally. Queries that return a list build a fresh ClearingList that holds the
 * same entry objects.
 */
package components.agent.device.list;

import components.agent.device.CounterClearing;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement()
public class ClearingList extends ReadWriteLockList<CounterClearing> {

    // FIND -----

    public CounterClearing getById(int clearingId) throws InterruptedException {

        // Returns the first entry with a matching id, or null when none matches.
        getReadLock();
        try {

            for (CounterClearing clearing : this)
                if (clearing.clearingId == clearingId)
                    return clearing;

            return null;

        } finally {
            releaseReadLock();
        }
    }

    public ClearingList getByType(int clearingType) throws InterruptedException {

        getReadLock();
        try {

            // A separate list is returned, so later adds or removals on this list do not change
            // it, though the entries are shared.
            ClearingList newList = new ClearingList();

            for (CounterClearing clearing : this)
                if (clearing.clearingType == clearingType)
                    newList.add(clearing);

            return newList;

        } finally {
            releaseReadLock();
        }
    }

    public CounterClearing getMaxId(int clearingType) throws InterruptedException {

        getReadLock();
        try {

            CounterClearing maxClearing = null;
            // Starting at 0 means only positive ids can win: for type 2 with ids 3, 7 and 5 the
            // result is 7, and if every id of that type is 0 or less, null is returned; ties keep
            // the first entry.
            int maxClearingId = 0;

            for (CounterClearing clearing : this)
                if (clearing.clearingType == clearingType && clearing.clearingId > maxClearingId) {
                    maxClearingId = clearing.clearingId;
                    maxClearing = clearing;
                }

            return maxClearing;

        } finally {
            releaseReadLock();
        }
    }

    // ----- LIST MANAGEMENT -----

    @XmlTransient
    public ClearingList getUnsynced(boolean force, Timestamp syncTime) throws InterruptedException {

        getReadLock();
        try {

            // Collects entries whose needsSync(force, syncTime) is true, and XmlTransient on the
            // getter keeps this view out of XML output.
            ClearingList unsyncedClearings = new ClearingList();

            for (CounterClearing clearing : this)
                if (clearing.needsSync(force, syncTime))
                    unsyncedClearings.add(clearing);

            return unsyncedClearings;

        } finally {
            releaseReadLock();
        }
    }
}
