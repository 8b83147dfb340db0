/*
 * Issues identifiers for agent store records. Most kinds of record get a fresh string from
 * StringUtils.getUUDIString, while eight kinds use int counters that are incremented and returned.
 * Every getter and refresh method is synchronized and also holds the inherited write lock while it
 * runs. loadStoreIds seeds all counters once from the largest stored value of each column, and the
 * refresh methods later reseed single counters. Until one of these runs the counters are 0, so
 * getters called before loading return 1, 2, 3 and so on, whatever the tables already hold.
 */
package components.agent.store;

import components.base.utils.StringUtils;
import components.common.store.StoreIdManager;

import java.sql.ResultSet;

/**
 * This class holds the ids for agent store objects that require a serial counter
 */
public class AgentStoreIdManager
extends StoreIdManager
{    
    //Last issued values of the different serial ids
    int tonerLevelId,
        tonerOrderId,
        tonerChangeId,
        tonerChangeRequestId,
        counterId,
        clearingId,
        alertId,
    
        changeId;
    
    /**
     * Each string getter follows this pattern: the result depends on no field of this class, and
     * the lock only brackets the call to getUUDIString.
     */
    public synchronized String getDeviceId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getTicketId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    public synchronized String getEventId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    public synchronized String getTonerId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    /**
     * Pre-increment stores and returns the new value, so each call gives one more than the last.
     * With a stored maximum of 55 the next call returns 56; with an empty table MAX gives SQL
     * NULL, getInt reads it as 0, and the first id is 1.
     */
    public synchronized int getTonerLevelId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++tonerLevelId;
        }    
        finally {releaseWriteLock();}
    }    

    public synchronized void refreshTonerLevelId(AgentStore store) 
    throws Exception {
        //Resets the counter to the highest id stored in either toner level table
        try {
            getWriteLock();
            String sql="";
            ResultSet rs=null;
            
            // An aggregate query without GROUP BY returns exactly one row, so rs.next() is true
            // even when the table is empty.
            sql="SELECT MAX(tonerLevelId) as tonerLevelId FROM tonerlevels";
            rs=store.getResultSet(sql,false);
            // This value is assigned unconditionally, which also lowers the counter if it had
            // already run past the stored maximum.
            if (rs.next()) tonerLevelId=rs.getInt(1);
            rs.close();

            // The second table can only raise the counter, never lower it below the first table's
            // maximum.
            sql="SELECT MAX(tonerLevelId) as tonerLevelId FROM inctonerlevels";
            rs=store.getResultSet(sql,false);
            // Worked case: a maximum of 40 in tonerlevels and 55 in inctonerlevels leaves 55, so
            // the next id is 56. A NULL here reads as 0 and never wins.
            if (rs.next()&&(rs.getInt(1)>tonerLevelId)) tonerLevelId=rs.getInt(1);
            rs.close();
        }
        
        finally {
            releaseWriteLock();
        }                            
    }

    public synchronized String getTonerOrderId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    /**
     * Counts toner changes; refreshTonerChangeId and loadStoreIds seed it from the tonerchanges
     * table.
     */
    public synchronized int getTonerChangeId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++tonerChangeId;
        }    
        finally {releaseWriteLock();}
    }    

    /**
     * Reseeds only tonerChangeId, from the tonerchanges table alone; the other counters keep their
     * current values.
     */
    public synchronized void refreshTonerChangeId(AgentStore store)
    throws Exception {
        try {
            getWriteLock();
            String sql="";
            ResultSet rs=null;
            
            sql="SELECT MAX(tonerChangeId) as tonerChangeId FROM tonerchanges";
            rs=store.getResultSet(sql,false);
            if (rs.next()) tonerChangeId=rs.getInt(1);
            rs.close();
        }
        
        finally {
            releaseWriteLock();
        }                    
    }

    /**
     * No refresh method exists for this counter, so only loadStoreIds sets it, from the
     * changerequests table.
     */
    public synchronized int getTonerChangeRequestId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++tonerChangeRequestId;
        }    
        finally {releaseWriteLock();}
    }    

    public synchronized String getPartId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    /**
     * Counts counters; refreshCounterId and loadStoreIds seed it from the counters table.
     */
    public synchronized int getCounterId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++counterId;
        }    
        finally {releaseWriteLock();}
    }    

    /**
     * Reseeds only counterId, from the counters table.
     */
    public synchronized void refreshCounterId(AgentStore store)
    throws Exception {
        try {
            getWriteLock();
            String sql="";
            ResultSet rs=null;
            
            sql="SELECT MAX(counterId) as counterId FROM counters";
            rs=store.getResultSet(sql,false);
            if (rs.next()) counterId=rs.getInt(1);
            rs.close();
        }
        
        finally {
            releaseWriteLock();
        }                    
    }

    /**
     * Like tonerChangeRequestId, this counter has no refresh method; only loadStoreIds sets it,
     * from counterclearings.
     */
    public synchronized int getClearingId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++clearingId;
        }    
        finally {releaseWriteLock();}
    }    

    public synchronized String getOutputTrayId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    public synchronized String getInputTrayId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    public synchronized String getCoverId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    /**
     * Counts alerts; refreshAlertId and loadStoreIds seed it from the alerts table.
     */
    public synchronized int getAlertId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++alertId;
        }    
        finally {releaseWriteLock();}
    }    

    /**
     * Reseeds only alertId, from the alerts table.
     */
    public synchronized void refreshAlertId(AgentStore store)
    throws Exception {
        try {
            getWriteLock();
            String sql="";
            ResultSet rs=null;
            
            sql="SELECT MAX(alertId) as alertId FROM alerts";
            rs=store.getResultSet(sql,false);
            if (rs.next()) alertId=rs.getInt(1);
            rs.close();
        }
        
        finally {
            releaseWriteLock();
        }                    
    }

    public synchronized String getDeviceGroupId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getRangeId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    public synchronized String getRecipientGroupId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getContractId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getContactId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
        
    public synchronized String getUserId()
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getNotificationId()
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }
    
    public synchronized String getOrderRunId()
    throws InterruptedException {
        try {
            getWriteLock();
            return StringUtils.getUUDIString();
        }    
        finally {releaseWriteLock();}
    }

    
    /**
     * Counts object changes; refreshChangeId and loadStoreIds seed it from the objectchanges
     * table.
     */
    public synchronized int getChangeId() 
    throws InterruptedException {
        try {
            getWriteLock();
            return ++changeId;
        }    
        finally {releaseWriteLock();}
    }    

    /**
     * Reseeds only changeId, from the objectchanges table.
     */
    public synchronized void refreshChangeId(AgentStore store)
    throws Exception {
        try {
            getWriteLock();
            String sql="";
            ResultSet rs=null;
            
            sql="SELECT MAX(changeId) as changeId FROM objectchanges";
            rs=store.getResultSet(sql,false);
            if (rs.next()) changeId=rs.getInt(1);
            rs.close();
        }
        
        finally {
            releaseWriteLock();
        }                    
    }

    /**
     * The method is not synchronized, so it holds the object monitor at no point. It relies on the
     * write lock and the loaded flag instead, and seeds all eight counters at most once per
     * successful run.
     */
    public void loadStoreIds(AgentStore store) throws Exception {
        String sql = "";
        ResultSet rs = null;

        // This check runs before the write lock is taken and the method is not synchronized, so
        // two threads can both see loaded as false. The check is repeated under the write lock,
        // so only the first pass runs the queries.
        if (loaded) {
            return;
        }

        try {

            this.getWriteLock();

            // A second thread that waited for the lock while the first thread loaded sees true
            // here and returns without querying. The finally block still releases the lock on this
            // early return.
            if (loaded) {
                return;
            }

            // The queries run in a fixed sequence, and each result set is closed before rs is
            // pointed at the next query's result.
            sql = "SELECT MAX(tonerLevelId) as tonerLevelId FROM tonerlevels";
            rs = store.getResultSet(sql, false);

            if (rs.next())
                tonerLevelId = rs.getInt(1);
            rs.close();            

            sql = "SELECT MAX(tonerLevelId) as tonerLevelId FROM inctonerlevels";
            rs = store.getResultSet(sql, false);
            // The comparison keeps the larger maximum of tonerlevels and inctonerlevels, just as
            // refreshTonerLevelId does.
            if (rs.next() && (rs.getInt(1) > tonerLevelId))
                tonerLevelId = rs.getInt(1);
            rs.close();

            sql = "SELECT MAX(tonerChangeId) as tonerChangeId FROM tonerchanges";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                tonerChangeId = rs.getInt(1);
            rs.close();

            // The column and table names here differ from the counter's name; this query is the
            // only place tonerChangeRequestId is seeded.
            sql = "SELECT MAX(tonerChangeRequestId) as tonerChangeRequestId FROM changerequests";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                tonerChangeRequestId = rs.getInt(1);
            rs.close();
            
            sql = "SELECT MAX(counterId) as counterId FROM counters";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                counterId = rs.getInt(1);
            rs.close();
            
            // The clearingId counter is likewise seeded only here, from counterclearings.
            sql = "SELECT MAX(clearingId) as clearingId FROM counterclearings";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                clearingId = rs.getInt(1);
            rs.close();

            sql = "SELECT MAX(alertId) as alertId FROM alerts";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                alertId = rs.getInt(1);
            rs.close();

            sql = "SELECT MAX(changeId) as changeId FROM objectchanges";
            rs = store.getResultSet(sql, false);
            if (rs.next())
                changeId = rs.getInt(1);
            rs.close();

            // The flag is set only after all eight counters are read. If any query throws, loaded
            // stays false, and the next call reruns every query and overwrites the counters it had
            // already set.
            loaded = true;

        }   finally {
            // The lock is released on every exit: the early return, normal completion, or an
            // exception from a query.
            this.releaseWriteLock();
        }

    }

}
