package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpCounter;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.utils.Scheduler;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.util.Date;

/**
 * This bean polls at regular intervals for information pertaining to a particular OID from an SNMP
 * agent. This bean can be used to periodically retrieve and display an object on a remote SNMP
 * agent.
 *
 * <p>In case of a counter, the <code>absoluteCounters</code> property should be set to 'false'
 * to retrieve differences between successive values.
 */
public class SnmpPoller extends com.adventnet.snmp.beans.SnmpTarget implements Runnable ,
        java.beans.VetoableChangeListener {
    private static Scheduler sch = null;
    private static final Object lock = new Object();
    private String logString = null;
    /**
     * constructs a poller
     */
    public SnmpPoller() {
        super();
        initScheduler(null);
    }

    public SnmpPoller(Applet obj) {
        super(obj);
        initScheduler(obj);
    }

    /**
     * constructs a poller with the given protocol options
     *
     * @param port the value passed on to the SnmpTarget constructor
     * @param ops the protocol options
     */
    public SnmpPoller(int port, ProtocolOptions ops) {
        super(port, ops);
        initScheduler(null);
    }

    private void initScheduler(Applet obj) {
        synchronized(lock) {
            // The scheduler is shared by every poller in the JVM. It is created again only if it
            // was never made or its thread has died, and the lock stops two constructors from each
            // starting one.
            if((sch == null) || (!sch.isAlive())) {
                if(obj == null) {
                    sch = Scheduler.createScheduler("superpoller");
                }
                else {
                    sch = Scheduler.createScheduler(obj, "superpoller");
                }
                sch.start();
            }
        }
    }

    /**
     *
     * the method for implementing Runnable
     *
     *
     */
    public void run() {
        try {
		// Each run checks these flags first, so a task already queued does nothing once autoActive
		// is off or polling has been stopped.
		if (!isAutoActive) return;
		if (pollingStopped) return;
		if (!pollingPaused) {
		    // protocol 1 needs a target host, otherwise the protocol options are used
		    if (protocol == 1) {
			// With protocol 1, a null or blank host skips the poll. Nothing is rescheduled, so
			// polling ends until restartPolling is called.
			if ((targetHost == null)||(targetHost.trim().equals(""))) {

			}
			else {
			    performTask();
			}
		    }
		    else {
			// For other protocols, null options likewise skip the poll and end the schedule.
			if (options != null) {
			    performTask();
			}
		    }
		}
                }
                catch(Exception e){
                        // Exceptions are caught so they stay out of the shared scheduler thread.
                        // If performTask throws before rescheduling, this poller stops.
                        logErrorMessage(SnmpUtils.getString("Error in SnmpPoller Bean : ")+" "+e);
                        e.printStackTrace();
                }
	}
    /**
     * cleans up the resources before garbage collection
     */
    protected void finalize() throws Throwable {
	if(logString == null) {
	    logString = printStr + " SnmpPoller : "; // No I18N
	}
	String mlBody = null;
	String mlLocalMessage = null;
	long mlStartTime = 0;
	long mlEndTime = 0;
	if((clientID != 0) && logFlag) {
	    mlLocalMessage = logString + "finalize() : "; // No I18N
	    logType = loggerImpl.getLoggingType();
	    // logging type 2 logs entry and exit, type 3 logs the time taken
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage;
		loggerImpl.out(mlBody, 2);
		break;
	      case 3 :
		mlStartTime = System.currentTimeMillis();
		break;
	      default :
		break;
	    }
	}
	// Entry and exit logging wrap the superclass cleanup. Timing for logging type 3 covers only
	// that call.
	super.finalize();
	if((clientID != 0) && logFlag) {
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage + "Returning"; // No I18N
		loggerImpl.out(mlBody, 2);
		break;
	      case 3 :
		mlEndTime = System.currentTimeMillis();
		mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		loggerImpl.out(mlBody, 2);
		break;
	      default :
		break;
	    }
	}
    }


    boolean pollingStopped = false;
    boolean pollingPaused = false;
    /**
     * Returns the current status of the poller
     */
    public boolean getPollingStatus() {
	// A stopped poller reports false even when it is not paused.
	if(pollingStopped) {
	    return false;
	}
	return(!pollingPaused);
    }
    /**
     * Stops the poller
     */
    public void stopPolling() {
	if(logString == null) {
	    logString = printStr + " SnmpPoller : "; // No I18N
	}
	String mlBody = null;
	String mlLocalMessage = null;
	long mlStartTime = 0;
	long mlEndTime = 0;
	if((clientID != 0) && logFlag) {
	    mlLocalMessage = logString + "stopPolling() : "; // No I18N
	    logType = loggerImpl.getLoggingType();
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage;
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlStartTime = System.currentTimeMillis();
		break;
	      default :
		break;
	    }
	}
	// The flag is set before the task is removed, so a run that is already executing returns early
	// at the pollingStopped check instead of rescheduling itself.
	pollingStopped = true;
	sch.removeTask(this);
	if((clientID != 0) && logFlag) {
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage + "Returning"; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlEndTime = System.currentTimeMillis();
		mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      default :
		break;
	    }
	}
    }
    /**
     * Pauses the poller
     */
    public void pausePolling() {
	// Pausing keeps the task scheduled, but run skips performTask while paused. Because
	// performTask is what reschedules, the first run that sees the pause stops the cycle;
	// restartPolling is needed to resume.
	pollingPaused = true;
    }
    /**
     * Restarts the poller if it had been previously stopped
     * via a <code>stopPolling</code> call
     */
    public void restartPolling() {
	if(logString == null) {
	    logString = printStr + " SnmpPoller : "; // No I18N
	}
	String mlBody = null;
	String mlLocalMessage = null;
	long mlStartTime = 0;
	long mlEndTime = 0;
	if((clientID != 0) && logFlag) {
	    mlLocalMessage = logString + "restartPolling() : "; // No I18N
	    logType = loggerImpl.getLoggingType();
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage;
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlStartTime = System.currentTimeMillis();
		break;
	      default :
		break;
	    }
	}
	pollingStopped = false;
	pollingPaused = false;
	setAutoActive(true);
	// Removing first keeps the poller from being queued twice when it is restarted while a run is
	// still pending.
	sch.removeTask(this);
	// The first poll runs immediately. Later polls are scheduled by performTask.
	sch.scheduleTask(this, new Date());
	if((clientID != 0) && logFlag) {
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage + "Returning"; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlEndTime = System.currentTimeMillis();
		mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      default :
		break;
	    }
	}
    }
    boolean isAutoActive = true;

    /**
     * Returns true if the Poller start polling automatically on bean
     * activation.
     *
     * @return boolean - the autoActive property value
     */
    public boolean isAutoActive() {
        return isAutoActive;
    }


    /**
     * The value specified here defines whether the Poller will start
     * polling automatically on activation or not.
     * @param doit a boolean value which specifies whether the poller should start polling automatically on activation or not
     */
    public void setAutoActive(boolean doit) {
        this.isAutoActive = doit;
    }

    /**
     * Returns the interval, in seconds, for polling
     */
    public int getPollInterval() {
        return (pollInterval/1000);
    }

    /**
     * sets the interval, in seconds, between polling. The polling will become
     * active or inactive depending on whether this value is less than 1.
     */
    public void setPollInterval(int s) {
        // This tests the old interval, before the new one is stored. Polling restarts only when
        // going from inactive (below 1 ms) to a positive interval. restartPolling runs while
        // pollInterval still holds the old value, so performTask in that call can see an interval
        // below 1 and not reschedule.
        if (pollInterval < 1) {
            if ((s > 0) && (isAutoActive)) {
                restartPolling();
            }
        }
        // The value is stored in milliseconds. For example, s = 5 is stored as 5000, and
        // getPollInterval divides by 1000 to return it.
        pollInterval = s*1000;
    }

    /**
     * Returns true if the results sent to listeners are raw counter values
     *
     */
    public boolean getAbsoluteCounters() {
        return absoluteCounters;
    }

    /**
     * Sets the object ID to be polled. The poller's notification
     * is reset in this method, that is, listeners will get the real
     * value of a counter the next time they are notified, even
     * if they are configured for differencial counters.
     */
    public void setObjectID ( String oidVal) {
        super.setObjectID(oidVal);
        // Clearing the baseline here stops a delta being computed between two different OIDs.
        lastCounterValue = (long)-1;
    }


    /**
     * Sets the object ID to be polled. The poller's notification
     * is reset in this method, that is, listeners will get the real
     * value of a counter the next time they are notified, even
     * if they are configured for differencial counters.
     */
    public void setObjectID ( int pos, String oidVal) {
        super.setObjectID(pos,oidVal);
        lastCounterValue = (long)-1;
    }

    /**
     * Sets the object ID list to be polled.
     */
    public void setObjectIDList(String l[]) {
        super.setObjectIDList(l);
        lastCounterValue = (long)-1;
    }

    /**
     * sets the differencial or raw mode for counters. If this value is set
     * to true, then the raw value of the counter is sent to all its
     * listeners, in the same way the value of an SNMP get() for the OID being
     * polled would look like if this bean were not used at all.
     *
     * <p> When set to false, then the differencial value between the last polling
     * and the current one is sent to the listeners.
     */
    public void setAbsoluteCounters( boolean doit) {
        absoluteCounters = doit;
        if (!absoluteCounters) {
            // Switching to differential mode starts from a fresh baseline, so a stale value from
            // before is never subtracted.
            lastCounterValue = (long)-1;
        }
    }
    boolean absoluteCounters = false;
    long lastCounterValue = (long)-1;
    /*
    * <p> If <code>absoluneCounters</code> is set to false, then the value
    * passed to the listeners will be the difference between the current
    * polled value, and the previous one, taking roll-over into account.
    */


    protected void genEvent( SnmpPDU pdu) {
	if(logString == null) {
	    logString = printStr + " SnmpPoller : "; // No I18N
	}
	String mlBody = null;
	String mlLocalMessage = null;
	long mlStartTime = 0;
	long mlEndTime = 0;
	if((clientID != 0) && logFlag) {
	    mlLocalMessage = logString + "genEvent(SnmpPDU) : "; // No I18N
	    logType = loggerImpl.getLoggingType();
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage;
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlStartTime = System.currentTimeMillis();
		break;
	      default :
		break;
	    }
	}
        Object theResult = null;
        String theStringResult = null;
        com.adventnet.snmp.snmp2.SnmpVar var = null;
        com.adventnet.snmp.snmp2.SnmpOID oid = null;
        // With no listeners the PDU is ignored, and lastCounterValue is left unchanged.
        if (listeners.size() == 0) {
	    if((clientID != 0) && logFlag) {
		switch(logType) {
		  case 2 :
		    mlBody = mlLocalMessage + "No listeners added : Returning"; // No I18N
		    loggerImpl.out(mlBody, 1);
		    break;
		  case 3 :
		    mlEndTime = System.currentTimeMillis();
		    mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		    loggerImpl.out(mlBody, 1);
		    break;
		  default :
		    break;
		}
	    }
            return;
        }
        if (pdu != null) {

            // Only the first binding is decoded into theResult, even when several OIDs are polled.
            com.adventnet.snmp.snmp2.SnmpVarBind vb =
                    pdu.getVariableBinding(0);

            if (vb != null) {
                if(vb.getVariable() != null) {
                    var = vb.getVariable();

                    theResult = var.toValue();
                    oid = vb.getObjectID();
                }
            }
        }
        else {
	    if((clientID != 0) && logFlag) {
		switch(logType) {
		  case 2 :
		    mlBody = mlLocalMessage + "PDU is null : Returning"; // No I18N
		    loggerImpl.out(mlBody, 1);
		    break;
		  case 3 :
		    mlEndTime = System.currentTimeMillis();
		    mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		    loggerImpl.out(mlBody, 1);
		    break;
		  default :
		    break;
		}
	    }
            return;
        }
        // now, check the value to see if we need to compute it as a differencial.

        long s = lastCounterValue;
        long s2 = 0;
        // Only Long results backed by an SnmpCounter take part in differencing. Other Long values
        // pass through, and Integer values never reach this branch.
        if (theResult instanceof Long) {
            s2 = ((Long)theResult).longValue();
            if (pdu.getVariable(0) instanceof SnmpCounter) {
                    // The raw value is stored before it is turned into a delta, so the next poll
                    // compares against the agent's value and not against the difference.
                    lastCounterValue = s2;
                // A previous value of -1 means there has been no earlier sample since the last
                // reset. This sample is the baseline, and listeners get its real value.
                if (!absoluteCounters && s != -1) {
                    if (s2 >= s) {
                        s2 = s2 - s;
                    }
                    else {
                        // Counter wrap-around: the value went past 2^32-1 and restarted, so the
                        // delta is (4294967295 - s + 1) + s2. With s = 4294967290 and s2 = 5, that
                        // gives 6 + 5 = 11.
                        long k = 4294967295L;
                        k = k - s+1;
                        k = k+s2;
                        s2 = k;
                    }
                }
            }
        }

        ResultEvent re = new ResultEvent(this, pdu);
        java.util.Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            ResultListener l = (ResultListener)e.nextElement();
            l.setResult(re);
            // Numeric and string results are set only when the PDU carries exactly one binding.
            // Multi-binding PDUs reach listeners only through setResult.
            if (pdu.getVariableBindings().size() == 1) {
                if (theResult != null) {
                    if (theResult instanceof Integer) {
                        int k = ((Integer)theResult).intValue();

                        l.setNumericResult(k);
                    }
                    else if (theResult instanceof Long) {
                        l.setNumericResult(s2);
                    }
                    else {
                        l.setStringResult(mibOps.toString(var,oid));
                    }
                }
            }
        }
	if((clientID != 0) && logFlag) {
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage + "Returning"; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      case 3 :
		mlEndTime = System.currentTimeMillis();
		mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		loggerImpl.out(mlBody, 1);
		break;
	      default :
		break;
	    }
	}
    }

    /**
     * adds a listener to be notified when the polled data is received
     * from the SNMP agent
     */
    public void addResultListener(ResultListener l) {
        super.addResultListener(l);
        // The first listener added starts polling, but only when autoActive is set.
        if ((listeners.size() == 1) && (isAutoActive)) {
            restartPolling();
        }
    }

    /**
     * removes a listener
     */
    public void removeResultListener(ResultListener l) {
        super.removeResultListener(l);
        // Removing the last listener stops polling. Adding a listener again restarts it if
        // autoActive is set.
        if (listeners.size() == 0) {
            stopPolling();
        }

    }

    private void performTask() {
	if(logString == null) {
	    logString = printStr + " SnmpPoller : "; // No I18N
	}
	String mlBody = null;
	String mlLocalMessage = null;
	long mlStartTime = 0;
	long mlEndTime = 0;
	if((clientID != 0) && logFlag) {
	    mlLocalMessage = logString + "performTask() : "; // No I18N
	    logType = loggerImpl.getLoggingType();
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage;
		loggerImpl.out(mlBody, 3);
		break;
	      case 3 :
		mlStartTime = System.currentTimeMillis();
		break;
	      default :
		break;
	    }
	}
        if (oidList != null) {
                snmpGetList();
        }
        // An interval below 1 ms still lets this poll run once, but no next run is scheduled.
        if (pollInterval  <1) {
	    if((clientID != 0) && logFlag) {
		switch(logType) {
		  case 2 :
		    mlBody = mlLocalMessage + "pollInterval is less than 1 : Returning"; // No I18N
		    loggerImpl.out(mlBody, 3);
		    break;
		  case 3 :
		    mlEndTime = System.currentTimeMillis();
		    mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		    loggerImpl.out(mlBody, 3);
		    break;
		  default :
		    break;
		}
	    }
            return;
        }
        sch.removeTask(this);
        // The next run is rescheduled relative to the end of this poll, so a slow request pushes
        // every later poll back instead of overlapping them. The removeTask just before it keeps
        // at most one pending entry for this poller.
        sch.scheduleTask(this, new java.util.Date(System.currentTimeMillis()+pollInterval));
	if((clientID != 0) && logFlag) {
	    switch(logType) {
	      case 2 :
		mlBody = mlLocalMessage + "Returning"; // No I18N
		loggerImpl.out(mlBody, 3);
		break;
	      case 3 :
		mlEndTime = System.currentTimeMillis();
		mlBody = mlLocalMessage + "Total time taken : " + (mlEndTime - mlStartTime) + " ms "; // No I18N
		loggerImpl.out(mlBody, 3);
		break;
	      default :
		break;
	    }
	}
    }
    public void vetoableChange(java.beans.PropertyChangeEvent event){
        try {
                java.util.Hashtable parameterTable = (java.util.Hashtable)event.getNewValue();
                String version = (String) parameterTable.get("VERSION");
                // The string "-999" marks an unset value. In that case nothing is applied.
                if (version.equals("-999")) {
                        System.out.println("SNMP Version is not set");// No I18N
                        return;
                }
                this.setTargetHost((String) parameterTable.get("HOST"));// No I18N
                // Missing or non-numeric entries throw here. They are caught below, and any
                // setters already called keep their new values.
                this.setTargetPort(Integer.parseInt((String) parameterTable.get("PORT")));// No I18N
                this.setPollInterval(Integer.parseInt((String) parameterTable.get("POLL")));// No I18N
                this.setTimeout(Integer.parseInt((String) parameterTable.get("TIMEOUT")));// No I18N
                this.setRetries(Integer.parseInt((String) parameterTable.get("RETRIES")));// No I18N

                if (version.equals("0")) {
                        this.setSnmpVersion(0);
                }
                else if (version.equals("1")) {
                        this.setSnmpVersion(1);
                }

                else if (version.equals("3")) {
                        this.setSnmpVersion(3);
                        String AuthProtocol = (String) parameterTable.get("AUTHPROT");// No I18N
                        // For version 3 without an auth protocol, the host, port, interval and
                        // version are already applied, but credentials are left unchanged.
                        if (AuthProtocol.equals("-999")) {
                                System.out.println("The Auth Protocol is not set");// No I18N
                                return;
                        }
                        this.setAuthProtocol(Integer.parseInt(AuthProtocol));
                        this.setPrincipal((String) parameterTable.get("USERNAME"));// No I18N
                this.setAuthPassword((String) parameterTable.get("AUTHPASS"));// No I18N
                this.setPrivPassword((String) parameterTable.get("PRIVPASS")); // No I18N
        }
                }
                catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

}
