/*
 * Keeps order runs under the inherited read/write lock. It offers lookup by id, selection of the
 * latest run, removal of runs whose two notification flags are both set, a date sort and a filter
 * for runs that need sync.
 */
package components.agent.device.list;

import components.agent.device.OrderRun;
import components.common.objects.ReadWriteLockList;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class OrderRunList extends ReadWriteLockList<OrderRun> {
    public OrderRun getById(String orderRunId) throws InterruptedException {
        getReadLock();
        try {
            for (OrderRun g : this) {
                if (g.orderRunId.equals(orderRunId)) {
                    return g;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Starts from the fixed floor timestamp parsed below and keeps a run only when its
     * orderRunDate is strictly later than the best so far. Ties therefore keep the earlier
     * element, runs dated at or before the floor are never picked, and an empty list yields null.
     */
    public OrderRun getMaxId() throws InterruptedException {
        getReadLock();
        OrderRun s = null;
        Timestamp maxId = null;
        try {
            try {
                maxId = new Timestamp(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").parse("2000-01-01 00:00:00.0000").getTime());
            } catch (ParseException ex) {
            }
            for (OrderRun p : this) {
                if (p.orderRunDate.compareTo(maxId) > 0) {
                    maxId = p.orderRunDate;
                    s = p;
                }
            }
            if (s != null) {
                return s;
            } else {

                return null;
            }
        } finally {
            releaseReadLock();
        }
    }

    public void removeById(String orderRunId) throws InterruptedException {
        OrderRun g = getById(orderRunId);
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
     * Overwrites the slot of the run with the same orderRunId; that id must be present, or
     * remove(-1) throws.
     */
    public void replace(OrderRun orderRun) throws InterruptedException {
        getWriteLock();
        try {
            int idx = indexOf(getById(orderRun.orderRunId));
            remove(idx);
            add(idx, orderRun);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Finished runs are first gathered into a separate list and removed in a second pass, so
     * nothing is removed from this list while it is being iterated.
     */
    public void clearFinished() throws InterruptedException {
        getWriteLock();
        try {
            ArrayList<OrderRun> resultList = new ArrayList<OrderRun>();

            for (OrderRun run : this) {
                if (run.orderedNotificationsBuild && run.orderNotificationsBuild) {
                    resultList.add(run);
                }
            }
            for (OrderRun run : resultList) {
                remove(run);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Ascending order, so the run with the oldest orderRunDate comes first.
     */
    public void sortByDate() throws InterruptedException {
        getWriteLock();
        try {
            Collections.sort(this, new Comparator<OrderRun>() {
                @Override
                public int compare(OrderRun o1, OrderRun o2) {
                    return o1.orderRunDate.compareTo(o2.orderRunDate);
                }
            });
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Returns a new list of the runs whose needsSync accepts the force flag and sync time; the
     * list is empty, not null, when none qualify.
     */
    @XmlTransient
    public OrderRunList getUnsynced(boolean force, Timestamp syncTime) throws InterruptedException {
        getReadLock();
        try {
            OrderRunList resultList = new OrderRunList();

            for (OrderRun c : this) {
                if (c.needsSync(force, syncTime)) {
                    resultList.add(c);
                }
            }
            return resultList;
        } finally {
            releaseReadLock();
        }
    }
}
