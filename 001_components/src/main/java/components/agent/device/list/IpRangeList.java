/*
 * Holds IP ranges under the inherited read/write lock, with lookups by rangeId or by exact from/to
 * address pair, assignment of ids to ranges that lack one, and an ascending sort by start address.
 */
package components.agent.device.list;

import components.agent.device.IpRange;
import components.base.utils.StringUtils;
import components.common.objects.ReadWriteLockList;

import java.util.Collections;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IpRangeList extends ReadWriteLockList<IpRange> {
    public IpRange getById(String rangeId) throws InterruptedException {
        getReadLock();
        try {
            for (IpRange g : this) {
                if (g.rangeId.equals(rangeId)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }


    /**
     * Matches only on identical fromIp and toIp strings, so the same range written in another
     * form, for example with leading zeros, is not found.
     */
    public IpRange getByRange(IpRange range) throws InterruptedException {
        getReadLock();
        try {
            for (IpRange g : this) {
                if (g.fromIp.equals(range.fromIp) && g.toIp.equals(range.toIp)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }


    public void removeById(String rangeId) throws InterruptedException {
        IpRange g = getById(rangeId);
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
     * Puts the range into the slot of the one with the same rangeId and returns the old one; the
     * id must exist, or remove(-1) throws.
     */
    public IpRange replace(IpRange range) throws InterruptedException {
        IpRange old = null;
        getWriteLock();
        try {
            old = getById(range.rangeId);
            int idx = indexOf(old);
            remove(idx);
            add(idx, range);
        } finally {
            releaseWriteLock();
        }
        return old;
    }

    /**
     * Only element fields change and the list's structure stays the same, and this runs under the
     * read lock; ranges whose id is null or empty per isNullOrEmpty0 get a fresh id from getNewId.
     */
    public void updateRangeIds() throws InterruptedException {
        getReadLock();
        try {
            for (IpRange range : this) {
                if (StringUtils.isNullOrEmpty0(range.rangeId)) {
                    range.rangeId = getNewId();
                }
            }
        } finally {
            releaseReadLock();
        }
    }

    public synchronized String getNewId() {
        return StringUtils.getUUDIString();
    }

    /**
     * Returns this list for chaining. If the thread is interrupted while waiting for the write
     * lock, the list comes back unsorted.
     */
    public synchronized IpRangeList sortByIpAsc() {
        try {
            getWriteLock();
            try {
                Collections.sort(this, new Comparator<IpRange>() {
                    @Override
                    public int compare(IpRange o1, IpRange o2) {
                        String val1 = "";
                        String val2 = "";
                        try {
                            String ip1 = o1.fromIp;
                            String ip2 = o2.fromIp;
                            if (!StringUtils.isNullOrEmpty(ip1)) {
                                String[] ips1 = ip1.split("\\.");
                                val1 = String.format("%3s.%3s.%3s.%3s",
                                        ips1[0], ips1[1], ips1[2], ips1[3]);
                            }
                            if (!StringUtils.isNullOrEmpty(ip2)) {
                                String[] ips2 = ip2.split("\\.");
                                val2 = String.format("%3s.%3s.%3s.%3s",
                                        ips2[0], ips2[1], ips2[2], ips2[3]);
                            }
                        } catch (Exception ex) {
                        }
                        // Null or empty addresses stay "", which sorts first. An address with
                        // fewer than four parts makes the format throw, leaving that value and any
                        // not yet built as "", so the pair compares as if those addresses were
                        // empty.
                        return val1.compareTo(val2);
                    }
                });
            } finally {
                releaseWriteLock();
            }
        } catch (InterruptedException ex) {
        }
        return this;
    }
}
