package com.adventnet.snmp.beans;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Bean view of one SNMP agent. Every setter that changes a value sends an SnmpPropertyChangeEvent
 * to each registered SnmpPropertyListener, in the order they were added, on the caller's thread;
 * setters that reject their input only log or record an error and send no event.
 */
public class SnmpTarget extends SnmpServer
                        implements VetoableChangeListener,
                               CustomizerTemplate
{
    private String logString = null;

    /**
     *Used to get the Security Model
     */
    public int getSecurityModel()
     {
         return this.secModel;
     }

   /**
    *Used to set the Security Model
    */
    public void setSecurityModel(int secModel)
    {
        // Changing the security model sends no property event, and the value is not checked.
        if (this.secModel == secModel)
        {
            return;
        }
        else
        {
            this.secModel = secModel;
        }
        return;
    }


/* Methods for AuthProtocol property-SECURITY Start */
    /**
    *Used to get the AuthProtocol
    */
    public int getAuthProtocol()
    {
        return authProtocol;
    }

   /**
    *Used to set the AuthProtocol
    */
    public void setAuthProtocol(int authProtocol)
    {
        // Anything other than 20, 21 or 22, including negatives, resets the protocol to 20, logs
        // an error and sends no event, even when the stored value was different.
        if(authProtocol < 0)
        {
            logErrorMessage(SnmpUtils.getString("Error : AuthProtocol cannot be negative"));
            this.authProtocol = 20;
            return;
        }
        if (!(
              (authProtocol == 20)
             || (authProtocol == 21)
             || (authProtocol == 22)
             )
           )
        {
            logErrorMessage(SnmpUtils.getString("Error : Invalid AuthProtocol"));
            this.authProtocol = 20;
            return;
        }
        if (this.authProtocol != authProtocol)
        {
            this.authProtocol = authProtocol;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.AUTHPROTOCOL,new Integer(this.authProtocol));
        Enumeration localList;
        localList = propertylisteners.elements();
        SnmpPropertyListener curlistener;
        while(localList.hasMoreElements())
        {
            curlistener = (SnmpPropertyListener)localList.nextElement();
            curlistener. snmpPropertyChanged(spe);
        }
    }
/* Methods for AuthProtocol property-SECURITY End */

    /**
    *Used to Get AuthPassword.
    */
    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        // While the stored password is null, every call assigns and notifies, even when the new
        // value is also null.
        if((this.authPassword != null) && (this.authPassword.equals(authPassword)))
        {
            return;
        }
        this.authPassword=authPassword;

        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.AUTHPASSWORD,this.authPassword);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
    }

    /**
    *Used to Get PrivPassword.
    */
    public String getPrivPassword()
    {
        return privPassword;
    }

    public void setPrivPassword(String privPassword)
    {
        if((this.privPassword == null) || !(this.privPassword.equals(privPassword)))
        {
            this.privPassword = privPassword;
        }

        // listeners are notified even when the password is unchanged
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.PRIVPASSWORD,this.privPassword);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
    }

/* Properties and methods for private protocol (Privacy) Start */
    /**
    *Used to get the private protocol (com.adventnet.snmp.snmp2.usm...)
    */
    public int getPrivProtocol()
    {
        return this.privProtocol;
    }

    /**
    *Used to Set the private protocol
    */
    public void setPrivProtocol(int privProtocol)
    {
        // Only 46 to 51 are accepted. Any other value resets the protocol to 50, logs an error and
        // sends no event.
        if(privProtocol < 0)
        {
            logErrorMessage(SnmpUtils.getString("Error : PrivProtocol cannot be negative"));
            this.privProtocol = 50;
            return;
        }
        if (!(
              (privProtocol == 50)
             ||(privProtocol == 49)
             ||(privProtocol == 51)
             ||(privProtocol == 48)
             ||(privProtocol == 47)
             ||(privProtocol == 46)
             )
           )
        {
            logErrorMessage(SnmpUtils.getString("Error : Invalid PrivProtocol"));
            this.privProtocol = 50;
            return;
        }
        if (this.privProtocol != privProtocol)
        {
            this.privProtocol = privProtocol;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.PRIVPROTOCOL,new Integer(this.privProtocol));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
        return;
        }
/* Properties and methods for private protocol (Privacy) End */


    /**
     *Used to get Community
     */
    public String getCommunity()
    {
        return community;
    }

    /**
     *Used to set Community
     */
    public void setCommunity(String community)
    {
        // As with the password setters, a null stored community always counts as changed.
        if ((this.community!=null) && (this.community.equals(community)))
        {
            return;
        }
        this.community=community;

        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.COMMUNITY,this.community);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Write Community
     */
    public String getWriteCommunity()
    {
        return writeCommunity;
    }

    /**
     *Used to set Write Community
     */
    public void setWriteCommunity(String writeCommunity)
    {
        if ((this.writeCommunity!=null) && (this.writeCommunity.equals(writeCommunity)))
        {
            return;
        }
        this.writeCommunity=writeCommunity;

        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.WRITECOMMUNITY,this.writeCommunity);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    public boolean getIgnoreSpecificControlCodes()
    {
        // This flag lives in the shared MibOperations, so changing it affects every user of that
        // object.
        return mibOps.getIgnoreSpecificControlCodes();
    }
    
    public void setIgnoreSpecificControlCodes(boolean flag)
    {
        mibOps.setIgnoreSpecificControlCodes(flag);
    }

    /**
     *Used to get Timeout value
     */
    public int getTimeout()
    {
        // Stored in milliseconds, reported in seconds. Integer division truncates, but values set
        // here are always whole seconds.
        return timeout/1000;
    }

    /**
     *Used to set Timeout value
     */
    public void setTimeout(int timeout)
    {
        if (timeout<0)
        {
            String log = SnmpUtils.getString("Invalid Timeout : ")+timeout;
            logErrorMessage(log);
            return;
        }
        // setTimeout(5) stores 5000, while the event carries 5, the value in seconds. Inputs above
        // 2147483 overflow the int when multiplied by 1000.
        if (this.timeout!=(timeout*1000))
        {
            this.timeout=timeout*1000;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.TIMEOUT,new Integer(timeout));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Retry Value
     */
    public int getRetries()
    {
        return retries;
    }

    /**
     *Used to Set Retry Value
     */
    public void setRetries(int retries)
    {
        // Retries and max-repetitions are not range-checked; negatives are stored and announced.
        if (this.retries != retries)
        {
            this.retries = retries;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.RETRIES,new Integer(this.retries));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Max-repetitions
     */
    public int getMaxRepetitions()
    {
        return maxRepetitions;
    }

    /**
     *Used to set Max-repetitions
     */
    public void setMaxRepetitions(int repetitions)
    {
        if (this.maxRepetitions != repetitions)
        {
            this.maxRepetitions = repetitions;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.MAXREPETITIONS,new Integer(this.maxRepetitions));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get the number of non-repeaters in a snmpGetBulkRequest
     */
    public int getNonRepeaters()
    {
        return nonRepeaters;
    }

    /**
     *Used to set the number of non-repeaters in a snmpGetBulkRequest
     */
    public void setNonRepeaters(int nonrepeaters)
    {
        // A negative value records error 25 and forces the field to 0 without sending an event.
        // The stored value can therefore change without listeners hearing of it.
        if(nonrepeaters < 0)
        {
            this.errorCode = 25;
            this.error = ErrorMessages.getErrorString(this.errorCode);
            this.nonRepeaters=0;
            return;
        }
        if(this.nonRepeaters != nonrepeaters)
        {
            this.nonRepeaters = nonrepeaters;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.NONREPEATERS,new Integer(this.nonRepeaters));
        Enumeration l;
        l = propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl = (SnmpPropertyListener)l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }


    /**
     *Used to get version of protocol SNMPV1 or SNMPV2
     */
    public int getSnmpVersion()
    {
        return version;
    }

    /**
     *Used to set version of protocol; SNMPV1/SNMPV2
     */
    public void setSnmpVersion(int version)
    {
        if (this.version != version)
        {
            this.version = version;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.VERSION,new Integer(this.version));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get error occurred
     */
    public String getErrorString()
    {
        return error;
    }

    /**
     *Used to get error code
     */
    public int getUserErrorCode()
    {
       // "No Error" means 0 regardless of what userErrorCode still holds from an earlier failure.
       if(userError.equals("No Error"))
       {
           return 0;
       }
       else
       {
           return userErrorCode;
       }
    }

    /**
     *Used to get error code
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     *Used to get exception codes
     */
    public Hashtable getExceptionCodes()
    {
        return exceptionCodes;
    }

    /**
     *Used to get error codes
     */
    public Hashtable getErrorCodes()
    {
        return errorcodes;
    }

    /**
     *Used to add user errors
     */
    public void addUserError(int errorMsg, String errorID)
    {
        // Registers the message in ErrorMessages rather than on this bean, so every bean that uses
        // ErrorMessages sees it.
        ErrorMessages.addUserError(errorMsg, errorID);
        return;
    }

    /**
     *Used to get sub error string
     */
    public String getUserErrorString()
    {
        return userError;
    }

    /**
     *Used to get sub error code
     */
    public int getExceptionCode()
    {
        return exceptionCode;
    }

    public int getErrorIndex()
    {
        return errorIndex;
    }

    public int getPduErrorIndex()
    {
        return pduErrorIndex;
    }

    /**
     *Get the attemptPartialData the value.
     */
    public boolean getAttemptPartial()
    {
        return this.attemptPartialData;
    }

    /**
     *Set the value of attemptPartialData.
     */
    public void setAttemptPartial(boolean v)
    {
        // The attempt flags, varbind count and timeout-event flag change without sending property
        // events.
        this.attemptPartialData = v;
    }

    /**
     *Get the attemptCompleteData the value.
     */
    public boolean getAttemptComplete()
    {
        return this.attemptCompleteData;
    }

    /**
     *Set the value of attemptCompleteData.
     */
    public void setAttemptComplete(boolean v)
    {
        this.attemptCompleteData = v;
    }

    /**
     *Get the varbinds_per_request the value.
     */
    public int getVarBindCount()
    {
        return this.varbinds_per_request;
    }

    /**
     *Set the value of varbinds_per_request.
     */
    public void setVarBindCount(int v)
    {
        // Negative counts are ignored silently and keep the previous value.
        if(v < 0)
        {
            return;
        }
        this.varbinds_per_request = v;
    }

    /**
     *Get the sendTimeoutEvents the value.
     */
    public boolean getSendTimeoutEvents()
    {
        return this.sendTimeoutEvents;
    }

    /**
     *Set the value of sendTimeoutEvents.
     */
    public void setSendTimeoutEvents(boolean v)
    {
        sendTimeoutEvents = v;
    }

    /**
     *To add the snmpPropertyElements
     */
    public void addSnmpPropertyListener(SnmpPropertyListener l)
    {
        propertylisteners.addElement(l);
    }

    /**
     *To remove the snmpPropertyElement
     */
    public void removeSnmpPropertyListener(SnmpPropertyListener l)
    {
        // Matches by identity, but removeElement then removes the first element equal to l. The
        // "no such listener" message is logged only when other listeners remain.
        for(int i=0;i<propertylisteners.size();i++)
        {
            if(propertylisteners.elementAt(i)  == l)
            {
                propertylisteners.removeElement(l);
                return;
            }
        }
        if(propertylisteners.size()>0)
        {
            logErrorMessage(SnmpUtils.getString("Error :No such Listener available"));
        }
     }

    /**
     * To add the ResultListener
     */
    public void addResultListener(ResultListener l)
    {
        listeners.addElement(l);
    }

    /**
     * To remove ResultListener
     */
    public void removeResultListener(ResultListener l)
    {
        for(int i=0;i<listeners.size();i++)
        {
            if(listeners.elementAt(i)==l)
            {
                listeners.removeElement(l);
                return;
            }
        }
        if(listeners.size()>0)
        {
            // Unlike removeSnmpPropertyListener, this reports a missing listener on standard
            // output rather than through the error log.
            System.out.println(SnmpUtils.getString("Error :No such Listener available"));
        }
   }

    /**
     * To add the V3HandShakeListener
     */   
    public void addV3HandShakeResultListener(V3HandShakeResultListener l)
    {
        discoveryTimeSyncListener.addElement(l);
    }
    /**
     * To remove the V3HandShakeListener
     */    
    public void removeV3HandShakeListener(V3HandShakeResultListener l)
    {
        // Removing a listener that is not registered does nothing and reports nothing.
        discoveryTimeSyncListener.removeElement(l);
    }
    
    /**
     *Used to get the MibOperations Object
     */
    public MibOperations getMibOperations()
    {
        return mibOps;
    }

    protected void genTimeoutEvent(SnmpPDU pdu)
    {
        super.genTimeoutEvent(pdu);
    }

    protected void genEvent(SnmpPDU pdu)
    {
        super.genEvent(pdu);
    }

    // Logging types: 2 logs method entry and result, 3 logs the time taken.
    public String[][] snmpGetAllList()
    {
        String method = logString + "snmpGetAllList() : ";
        long startTime = 0, totalTime = 0;
        // logType is read only when a client ID is set and logging is on. The later switches check
        // the same condition, so they never use a stale type. startTime stays 0 unless the type is
        // 3.
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }
        SnmpVarBind[][] bindings = snmpGetAllVariableBindings();
        if(bindings == null)
        {
            if(clientID!=0 && logFlag)
            {
                switch(logType)
                {
                    case 2:
                            loggerImpl.out(method+
                            "Returning null : No response received", 1);
                            break;
                    case 3:
                            long endTime=System.currentTimeMillis();
                            loggerImpl.out(method+
                            "Total time taken : "+(endTime-startTime)+" ms ", 1);
                            break;
                }
            }    
            return null;
        }   
        // Rows are sized from the first row, then each non-null row is reallocated to its own
        // length. A null row keeps that default width with all null entries.
        String[][] retString = new String[bindings.length][bindings[0].length];
        for(int i=0;i<bindings.length;i++)
        {
            if(bindings[i] == null)
                    continue;
            retString[i] = new String[bindings[i].length];
            for(int j=0;j<bindings[i].length;j++)
            {
                if(bindings[i][j] == null)
                    continue;
                // Each value is formatted through the MIB for its own OID, so a placeholder in an
                // out-of-range column is also formatted with that column's OID.
                retString[i][j] = mibOps.toString(bindings[i][j].getVariable(), bindings[i][j].getObjectID());
            }
        }
        if(clientID!=0 && logFlag)
        {
            StringBuffer toLog;
            switch(logType)
            {
                case 2:
						toLog=new StringBuffer();
						for(int i=0;i<retString.length;i++)
						{
							for(int j=0;j<retString[0].length;j++)
								toLog.append(retString[i][j]).append(" ");
						}
                        loggerImpl.out(method+"Returning : "+
                        toLog.toString(), 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }
        return retString;
    }
    
    public SnmpVar[][] snmpGetAllVariables()
    {
        String method = logString + "snmpGetAllVariables() : ";
        long startTime = 0, totalTime = 0;
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }
        SnmpVarBind[][] bindings = snmpGetAllVariableBindings();
        if(bindings == null)
        {
            if(clientID!=0 && logFlag)
            {
                switch(logType)
                {
                    case 2:
                            loggerImpl.out(method+
                            "Returning null : No response received", 1);
                            break;
                    case 3:
                            long endTime=System.currentTimeMillis();
                            loggerImpl.out(method+
                            "Total time taken : "+(endTime-startTime)+" ms ", 1);
                            break;
                }
            }    
            return null;
        }
        // Same shape rules as snmpGetAllList. A null binding becomes a null entry rather than
        // being dropped, so column positions line up with the requested OIDs.
        SnmpVar[][] retSnmpVar = new SnmpVar[bindings.length][bindings[0].length];
        for(int i=0;i<bindings.length;i++)
        {
            if(bindings[i] == null)
            {
                continue;
            }
            retSnmpVar[i] = new SnmpVar[bindings[i].length];
            for(int j=0;j<bindings[i].length;j++)
            {
                if(bindings[i][j] == null)
                {
                    retSnmpVar[i][j] = null;
                }
                else
                {
                    retSnmpVar[i][j] = bindings[i][j].getVariable();
                }
            }
        }
        if(clientID != 0 && logFlag)
        {
            StringBuffer toLog;
            switch(logType)
            {
                case 2:
                        toLog=new StringBuffer();
                        for(int i=0;i<retSnmpVar.length;i++)
                        {
                            for(int j=0;j<retSnmpVar[0].length;j++)
                                toLog.append(retSnmpVar[i][j].toString()).append(" ");
                        }
                        loggerImpl.out(method+"Returning : "+
                        toLog.toString(), 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }
        return retSnmpVar;
    }
    
    public SnmpVarBind[][] snmpGetAllVariableBindings()
    {
        String method= logString + "snmpGetAllVariableBindings() : ";
        // Clears the user error at the start of each walk, so getUserErrorCode reports 0 unless
        // this call sets a new one.
        userError="No Error";
        long startTime = 0, totalTime = 0;
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }

        // An empty or null oidList, and also a null first OID, fall through to error code 21 and
        // return null.
        if(oidList != null && oidList.length > 0)
        {
            // Holds the starting OIDs, so each returned binding can be checked against the subtree
            // it began in; only the array is new, and the SnmpOID objects are shared with oidList.
            SnmpOID[] startOids = new SnmpOID[oidList.length];
            for(int i=0;i<oidList.length;i++)
            {
                startOids[i] = oidList[i] ;
            }
            SnmpVarBind[] bindings;
            SnmpVar nullVariable = null;
            try
            {
            	// Out-of-subtree columns get this variable built from an empty string instead of
            	// the neighbouring value. If creating it throws, it stays null and those bindings
            	// get a null variable.
            	nullVariable = SnmpVar.createVariable("", (byte)4);
            }
            catch(Exception ex)
            {
            }
            // Caps the walk at MAX_NUM_ROWS GETNEXT requests, so a row set that never leaves its
            // subtree still ends.
            int iterCount = 0;
            if(oidList[0]!=null)
            {
                  int[] arrPrevOid=(int [])oidList[0].toValue();

                    Vector resultsVector=new Vector();

                              while(iterCount++<MAX_NUM_ROWS)
                              {
                                      int mibTreeLoops = 0;
                                      bindings = snmpGetNextVariableBindings();
                                      // A null result, or a nonzero error or exception code, ends
                                      // the walk. Rows gathered before that point are still
                                      // returned, so a partial table can come back with the error
                                      // set.
                                      if(bindings == null || getErrorCode() != 0 || getExceptionCode() != 0)
                                      {
                                              break;
                                      }
                                      else
                                      {
                                          for(int ki=0;ki<bindings.length;ki++)
                                          {
                                              if (!isInSubTree(startOids[ki],oidList[ki]))
                                              {
                                                  
                                                  bindings[ki].setVariable(nullVariable);
                                              }
                                              else
                                              {
                                                  ++mibTreeLoops;
                                              }
                                          }
                                          // A row is kept while at least one column is still in
                                          // its subtree. For example, with 3 columns where only 2
                                          // are still in range, the row is stored with one
                                          // placeholder and the walk stops after it.
                                          if(mibTreeLoops>0)
                                          {
                                              resultsVector.addElement(bindings);
                                          }// All variables must be in the same MIB tree.
                                          // The walk stops as soon as any single column leaves its
                                          // subtree, so every column stops together and the
                                          // returned rows are all the same width.
                                          if(mibTreeLoops!=bindings.length)
                                          {
                                              break;
                                          }    
                                      }
                              }
                    // No row stayed in range, for example because the first GETNEXT left every
                    // subtree; this counts as no response and returns null.
                    if(resultsVector.size()==0)
                    {
                            if(clientID!=0 && logFlag)
                            {
                                    switch(logType)
                                    {
                                            case 2:
                                                    loggerImpl.out(method+
                                                    "Returning null : No response received", 1);
                                                    break;
                                            case 3:
                                                    long endTime=System.currentTimeMillis();
                                                    loggerImpl.out(method+
                                                    "Total time taken : "+(endTime-startTime)+" ms ", 1);
                                                    break;
                                    }
                            }
                            return null;
                    }




                    SnmpVarBind[][] result =new SnmpVarBind[resultsVector.size()][] ;
                    for(int d=0; d<resultsVector.size(); d++)
                    {
                            result[d]=(SnmpVarBind[])resultsVector.elementAt(d);
                    }
                    
                    
                          if(clientID!=0 && logFlag)
                          {
                                  switch(logType)
                                  {
                                          case 2:
                                                  StringBuffer toLog=new StringBuffer();
                                                  for(int i=0;i<result.length;i++)
                                                  {
                                                          for(int j=0;j<result[0].length;j++)
                                                                  toLog.append(result[i][j].toString()).append(" ");
                                                  }
                                                  loggerImpl.out(method+
                                                  "Returning : "+toLog.toString(), 1);
                                                  break;
                                          case 3:
                                                  long endTime=System.currentTimeMillis();
                                                  loggerImpl.out(method+
                                                  "Total time taken : "+(endTime-startTime)+" ms ", 1);
                                                  break;
                                  }
                          }
                
                    return result;
           }
           
         }//if(oidList != null && oidList.length > 0)
        errorCode= 21;
        error=ErrorMessages.getErrorString(errorCode);
        if(clientID!=0 && logFlag)
        {
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method+
                        "Returning null : OID not specified", 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }    
        return null;
    }

}
