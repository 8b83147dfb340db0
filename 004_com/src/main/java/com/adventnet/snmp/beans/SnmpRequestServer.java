/*
 * Extends SnmpServer into an event-driven SNMP bean. Property setters check and store agent, SNMP
 * version 3 and request settings, then notify SnmpPropertyListeners. Request methods turn the
 * bean's OID list, or given OIDs and values, into get, get-next, set, get-bulk or trap PDUs. Each
 * sent PDU is copied into the requests table under its request id. The session later calls
 * callback, which matches that id and fires genEvent or genTimeoutEvent. These deliver to a
 * per-request listener stored in destinations by addRequest, or else to the superclass's
 * listeners. Logging runs only once a log client has set logID.
 */
package com.adventnet.snmp.beans;

import com.adventnet.afp.log.LogException;
import com.adventnet.afp.log.LoggerProperties;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.LogInterface;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* SnmpRequestServer bean can be used to load mibs, set variables and
* send get, get-next, set and getbulk requests like SnmpServer.
* This bean can also notify clients about the result of an asynchronous request. 
* Clients can listen for events by registering with the bean. Event handling in 
* this bean is implemented using the Event delegation model . 

* @see SnmpServer
* @see ResultListener
**/

public class SnmpRequestServer extends SnmpServer
	implements RequestListener, 
	SnmpClient,  
	VetoableChangeListener,
	CustomizerTemplate 
{
    /**
     * Id returned by LogManager.addLogClient; 0 means no log client, and the logging blocks below
     * and debugPrint test it before writing anything.
     */
    int logID = 0;
    /**
     * Prefix placed before each method's log line; only addLogClient(LoggerProperties) sets it,
     * building it from printStr.
     */
    private String logString = null;

    /**
    * Constructs and initializes a new SnmpRequestServer object using the 
    * defaults.
    */
	public SnmpRequestServer () 
	{
	} 

    /**
    * Constructs and initializes a new SnmpRequestServer object using the given values.
    * @param timeout Amount of time to wait for an SNMP response after sending a request.
    * @param community The target agent's community string.
    */
	public SnmpRequestServer (int timeout, String community) 
	{
		// Passes timeout and community straight to SnmpServer; no extra state is set here.
		super(timeout, community);
	}

	public SnmpRequestServer (int timeout, ProtocolOptions protocolOptions)
	{
		// Builds the bean from a timeout and a ProtocolOptions object, both handed unchanged to
		// the SnmpServer constructor.
		super(timeout, protocolOptions);
	}

    /**
    * Constructs and initializes a new SnmpRequestServer object using the given applet.
    *
    * @param applet Applet
    * @param timeout Amount of time to wait for an SNMP response after sending a request.
    * @param protocolOptions SNMP protocol options.
    */
    
	public SnmpRequestServer (Applet applet, int timeout, String protocolOptions)
	{
		// The applet, timeout and options string go unchanged to SnmpServer.
		super(applet, timeout, protocolOptions);
	}

   /**
    * Constructs and initializes a new SnmpRequestServer object using the 
    * input snmpSession object and MibOperations object.
    */
	public SnmpRequestServer (SnmpSession session, MibOperations mibOps)
	{
		super(session, mibOps);
	}

    /**
    * Constructs and initializes a new SnmpRequestServer object using 
    * the specified parameters in the input applet.
    */
	public SnmpRequestServer (Applet applet)
	{
		super(applet);
	}

    /**
    * Constructs and initializes a new SnmpRequestServer object using 
    * the specified MibNodes and MibModules.
    * @param mibNodes The MibNodes files, or null.
    * @param mibFiles The list of the Mib files.
    */
	public SnmpRequestServer (String[] mibNodes, String mibFiles)
	{
		super (mibNodes, mibFiles);
	}

    /**
    * Loads the given MIB modules.
    */
    public void loadMibs(String mibModules) throws MibException, IOException, FileNotFoundException {
        String logStr = null;
        long st=0L,et=0L;
        if (clientID != 0 && logFlag) { 
            logStr=logString+"loadMibs(String) : "; 
            logType = loggerImpl.getLoggingType(); 
            // Every logging block follows this pattern: logType is read once on entry, mode 2
            // writes the arguments and later a return line, and mode 3 stores the start time so
            // the closing block can write the elapsed milliseconds.
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Mibs : "+mibModules, 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
            
        // The MIB loading itself happens in SnmpServer; a MibException or IOException propagates
        // from here, so the closing log lines are skipped on failure.
        super.loadMibs(mibModules);
        if (clientID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
    }
/**
 * Adds the specified result listener to receive async result events from this bean.
 * ResultEvents are generated when a result is received from the agent.
 */

	public void addResultListener(ResultListener listener) 
	{
		// The listener is appended before the size test, so a size of 1 means this call added the
		// first listener.
		listeners.addElement(listener);
		// On the first listener the bean registers itself as an SnmpClient of the session, unless
		// the session already lists it, so that responses and timeouts for its requests reach
		// callback.
		if(listeners.size()==1 && this.session!=null && 
				(this.session.getSnmpClients()==null  
				|| !this.session.getSnmpClients().contains(this)) )
		{
			// The id the session returns is kept in clientID, which removeResultListener needs in
			// order to unregister; the session's callback thread is then switched on.
			this.clientID=this.session.addSnmpClientWithID(this);
			this.session.setCallbackthread(true);
		}
	}
  
    /**
    * Removes the specified ResultListener so that it no longer receives ResultEvent from this bean.
    **/

	public void removeResultListener(ResultListener listener) 
	{
		listeners.removeElement(listener);
		// Once the last listener is gone, the bean is unregistered by the stored clientID; with a
		// null session nothing is unregistered.
		if(listeners.size()==0 && this.session!=null)
			this.session.removeSnmpClientWithID(this.clientID);
	}
  
    /**
    * Adds the specified SnmpPropertyListener to receive SnmpPropertyChangeEvents from this bean.
    * SnmpPropertyChangeEvents are generated when a parameter is changed using a set method in this bean.
    */
    public void addSnmpPropertyListener(SnmpPropertyListener snmplistener){
        // Listeners here receive the SnmpPropertyChangeEvent fired by the setters that report a
        // change, such as setTargetHost or setTimeout.
        propertylisteners.addElement(snmplistener);
    }

    /**
    * Removes the specified SnmpPropertyListener so that it no longer receives SnmpPropertyChangeEvents
    * from this bean.
    */
    public void removeSnmpPropertyListener(SnmpPropertyListener snmplistener){
        propertylisteners.removeElement(snmplistener);
    }
    
	/**
	* Adds the specified packet listener to receive ResultEvent only 
	* when the packet is of ReportPDU.
	* ReportPDU for SNMPV3 contains the SNMPEngineID 
	* and other related parameters.
	* @param listener V3HandShakeResultListener
	*/
	public void addV3HandShakeResultListener(V3HandShakeResultListener listener)
	{
		// The listener is only stored in discoveryTimeSyncListener here; no code in this class
		// fires events to it.
		discoveryTimeSyncListener.addElement(listener);
	}

   /**
   * Removes V3HandShakeResultListener so that it no longer
   * receives the ResultEvent only of ReportPDU from this bean.
   * @param lis V3HandShakeResultListener.
   *
   */
   public void removeV3HandShakeListener(V3HandShakeResultListener lis)
   {
		discoveryTimeSyncListener.removeElement(lis);
   }

    public void readFromDatabase() throws SQLException{
        // The engine table is read before the USM table; an SQLException from the first stops the
        // second from being read.
        engineTable.readFromDatabase();
        usmTable.readFromDatabase();
    }

    public void deSerializeUSM(){
        // Restores the engine table and then the USM table from their serialized form, in that
        // order.
        engineTable.deSerialize();
        usmTable.deSerialize();
    }

    public boolean authenticate(SnmpPDU snmppdu, String s){
        // The result is true whatever PDU or string is passed in.
        return true;
    }

    /**
    * Handles the response or the timeout of a request.
    * Generates TimeoutEvent if there was no response and ResultEvent in case of a response.
    * <P>
    * @return false if no request is known for the given request id, true otherwise.
    */
    public boolean callback(SnmpSession session,SnmpPDU snmppdu,int i) 
    { 
		SnmpPDU pdu;
		boolean removed=false;
        String logStr = null;
        long st=0L,et=0L;
        // Clears any user-defined error left from an earlier response before this one is handled.
        userError = "No Error";
        // logType is read fresh here, and each return path below reuses that value for its closing
        // log line.
        if (logID != 0 && logFlag) {
            logStr = logString + "callback(SnmpSession, SnmpPDU, int) : ";         
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2 : 
                loggerImpl.out(logStr, 1);
                break;
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
    	// sendSNMPRequest stores request ids as decimal strings, so the int is converted the same
    	// way: id 1042 is looked up under the key "1042".
    	String requestID =  String.valueOf(i); 
    	pdu = (SnmpPDU)requests.get(requestID);
        // An id with no stored PDU is not one of this bean's open requests; the method reports
        // false and fires no event.
        if(pdu == null)
        {
            if (logID != 0 && logFlag) {
                switch(logType) {
                case 2:
                    loggerImpl.out(logStr+"Returning false : RequestPDU not found for the requestID : "+i, 1);
                    break;
                case 3:
                    et=System.currentTimeMillis();
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                    break;
                }
            }
    	    return false;
        }
        // A broadcast request stays in the table so further replies to the same request id still
        // match. Any other request is removed at once, and removed records this so the timeout
        // branch skips a second removal.
        if(!pdu.isBroadCastEnabled())
        {
            this.requests.remove(requestID);
            removed=true;
        }
    	// A non-null PDU is handled as a response; a null PDU is handled as a timeout in the else
    	// branch.
    	if (snmppdu !=null ) { 
		// For command -88, which getPDUCommand labels Report, the first OID is checked against six
		// leaves under .1.3.6.1.6.3.15.1.1. Leaves 1 to 6 set errorCode 44 to 49 in turn, so
		// .1.3.6.1.6.3.15.1.1.3.0 gives 46. Other leaves under that prefix leave errorCode and
		// error as they were.
		if(snmppdu.getCommand()==-88 && snmppdu.getObjectID(0).toString().startsWith(".1.3.6.1.6.3.15.1.1."))
		{
			String rep=snmppdu.getObjectID(0).toString();
			if(rep.equals(".1.3.6.1.6.3.15.1.1.1.0"))
			{
				errorCode=44;
				error=ErrorMessages.getErrorString(errorCode);
			}
			else if(rep.equals(".1.3.6.1.6.3.15.1.1.2.0"))
			{
				errorCode=45;
				error=ErrorMessages.getErrorString(errorCode);
			}
			else if(rep.equals(".1.3.6.1.6.3.15.1.1.3.0"))
			{
				errorCode=46;
				error=ErrorMessages.getErrorString(errorCode);
			}
			else if(rep.equals(".1.3.6.1.6.3.15.1.1.4.0"))
			{
				errorCode=47;
				error=ErrorMessages.getErrorString(errorCode);
			}
			else if(rep.equals(".1.3.6.1.6.3.15.1.1.5.0"))
			{
				errorCode=48;
				error=ErrorMessages.getErrorString(errorCode);
			}
			else if(rep.equals(".1.3.6.1.6.3.15.1.1.6.0"))
			{
				errorCode=49;
				error=ErrorMessages.getErrorString(errorCode);
			}
		}
    	    // Every response, Report or not, is passed on to genEvent, so listeners already see
    	    // any errorCode set above.
    	    genEvent(snmppdu); 
            if (logID != 0 && logFlag) {
                switch(logType) {
                case 2:
                    loggerImpl.out(logStr+"Returning true",1);
                    break;
                case 3:
                    et=System.currentTimeMillis();
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                    break;
                }
            }
    	    return true; 
    	}
		else 
		{
		    // A broadcast request kept in the table is removed here, since the timeout ends it.
		    if(!removed)
			    requests.remove(requestID);
		    // Code 22 is set before the event so that listeners reading getErrorString see its
		    // text; genTimeoutEvent receives the stored copy of the request because there is no
		    // response.
		    errorCode = 22;
		    error = ErrorMessages.getErrorString(errorCode);
            genTimeoutEvent(pdu);
            if (logID != 0 && logFlag) {
                switch(logType) {
                case 2:
                    loggerImpl.out(logStr+"Request timed out : Returning true", 1);
                    break;
                case 3:
                    et=System.currentTimeMillis();
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                    break;
                }
            }
    	    return true;
    	}
    } 

    /**
     * Writes to the registered log client when logID is set, otherwise to standard error.
     */
    public void debugPrint(String s){
        if(logID != 0)
            LogManager.logMessage(s, logID);
        else
    		System.err.println(s);
    }

    /**
    * Fires TimeoutEvent to the listeners.
    */
    protected void genTimeoutEvent(SnmpPDU snmppdu)
    {
        String logStr = null; 
        long st=0L,et=0L; 
        if (logID != 0 && logFlag) { 
            logStr=logString+"getTimeoutEvent(SnmpPDU)"; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Host : "+snmppdu.getRemoteHost()+" Port : "+snmppdu.getRemotePort()+
                    " Command : "+snmppdu.getCommand()+" RequestID : "+snmppdu.getReqid(), 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Delivery goes to one per-request listener from destinations when one exists, otherwise
        // to the superclass's timeout handling.
        ResultListener lis = null;
        if(destinations!=null)
        {
		// remove both fetches and clears the entry, so a listener gets at most one event per
		// request id from this table.
		lis=(ResultListener)destinations.remove(new Integer(snmppdu.getReqid()));  
            // An empty table with no match can mean the entry is not stored yet: addRequest stores
            // it only after the send has returned the id, so a fast callback can come first. One
            // 50 ms wait and a second lookup cover that case; an interruption during the wait is
            // ignored.
            if(destinations.size()==0&&lis==null)
    	      	{
	        	    	try
	        	    	{
	        	    		Thread.sleep(50);
	        	    	}catch(Exception e){}
	        	    	lis=(ResultListener)destinations.remove(new Integer(snmppdu.getReqid()));
	        	}
            // With no per-request listener the superclass handles the timeout; the extra remove
            // clears an entry that may have been stored in the meantime.
            if(lis==null)
            {
                super.genTimeoutEvent(snmppdu);
                destinations.remove(new Integer(snmppdu.getReqid()));
                if (logID != 0 && logFlag) { 
                    switch(logType) { 
                    case 2: 
                        loggerImpl.out(logStr+"Returning", 1); 
                        break; 
                    case 3: 
                        et=System.currentTimeMillis(); 
                        loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                        break; 
                    } 
                }
                return;
            }
            // A per-request listener gets the timeout only while sendTimeoutEvents is true;
            // otherwise the event is dropped and no listener is told.
            if(!sendTimeoutEvents) 
            { 
                if (logID != 0 && logFlag) { 
                    switch(logType) { 
                    case 2: 
                        loggerImpl.out(logStr+"sendTimeoutEvents has not been set : Returning", 1); 
                        break; 
                    case 3: 
                        et=System.currentTimeMillis(); 
                        loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                        break; 
                    } 
                }
                return; 
            } 

            // callback sets error before calling here, but another caller may leave it null, so
            // code 22 supplies the text.
            if(error==null)
            {
                errorCode = 22;
                error = ErrorMessages.getErrorString(errorCode);
            }
            // The timeout reaches the listener through setResult, as a ResultEvent carrying the
            // request PDU and the error text.
            lis.setResult(new ResultEvent(this, snmppdu, error));
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning", 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return;
        }
        // destinations exists only after addRequest has stored a destination; until then every
        // timeout goes to the superclass.
        super.genTimeoutEvent(snmppdu);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
	return; 
    }

    /**
    * Fires ResultEvent to the listeners.
    */
   protected void genEvent(SnmpPDU snmppdu)
    {
        String logStr = null; 
        long st=0L,et=0L; 
        if (logID != 0 && logFlag) { 
            logStr=logString+"genEvent(SnmpPDU)"; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Host : "+snmppdu.getRemoteHost()+" Port : "+snmppdu.getRemotePort()+
                    " Command : "+snmppdu.getCommand()+" RequestID : "+snmppdu.getReqid(), 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Same routing as genTimeoutEvent: first a per-request listener from destinations, with
        // one 50 ms retry, otherwise the superclass's genEvent.
        ResultListener lis = null;
        if(destinations!=null)
        {
            lis=(ResultListener)destinations.remove(new Integer(snmppdu.getReqid()));
            if(destinations.size()==0&&lis==null)
            {
	        	try
	        	{
	        		Thread.sleep(50);
	        	}catch(Exception e){}
	        	lis=(ResultListener)destinations.remove(new Integer(snmppdu.getReqid()));
	        }
            if(lis==null)
            {
                super.genEvent(snmppdu);
                destinations.remove(new Integer(snmppdu.getReqid()));
                if (logID != 0 && logFlag) { 
                    switch(logType) { 
                    case 2: 
                        loggerImpl.out(logStr+"Returning", 1); 
                        break; 
                    case 3: 
                        et=System.currentTimeMillis(); 
                        loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                        break; 
                    } 
                }
                return;
            } 

            Object requestID = null;
            SnmpVar snmpvar = null;
            SnmpOID snmpoid = null;
            // With no listener registered on this bean the method returns here, after the
            // destination entry was already removed, so the per-request listener is not called.
            if(listeners.size() == 0)
                return; 
            if(snmppdu != null) 
            { 
                // requestID receives the value of the first variable binding through toValue(),
                // and snmpoid receives its OID; both stay null when the PDU, that binding or its
                // value is missing.
                SnmpVarBind snmpvarbind = snmppdu.getVariableBinding(0); 
                if(snmpvarbind != null && snmpvarbind.getVariable() != null) 
                { 
                    snmpvar = snmpvarbind.getVariable(); 
                    requestID = snmpvar.toValue(); 
                    snmpoid = snmpvarbind.getObjectID(); 
                } 
            } 

            // The full ResultEvent goes out first; a value-specific call follows only when a first
            // value was found.
            lis.setResult(new ResultEvent(this, snmppdu));
            if(requestID != null)
            {
                if(requestID instanceof Integer)
                {
                    // An Integer value goes to setNumericResult unchanged.
                    lis.setNumericResult(((Integer)requestID).intValue());
                }
                else if(requestID instanceof Long)
                {
                    // A Long value is narrowed to int, keeping the low 32 bits: 4294967297L
                    // becomes 1 and 2147483648L becomes -2147483648.
                    int temp=(int)((Long)requestID).longValue();
                    lis.setNumericResult(temp);
                }
                else
                    lis.setStringResult(this.mibOps.toString(snmpvar, snmpoid));
            }
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning", 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return;
        }
        // No destinations table exists yet, so the superclass delivers the event.
        super.genEvent(snmppdu);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        } 
        return; 
    }
/**
 * Adds the specified name of an OID to the internal list of OIDs.
 * @param oidName Name of an OID.
 * @return Index of the added OID in the internal list.
 */
	public int addObjectID(String oidName) 
	{ 
		// The array grows by exactly one slot per call and the old entries are copied, so the
		// returned index is the new last position: with two OIDs stored, the name goes to slot 2
		// and 2 is returned.
		if(oidList==null)
		{
			oidList = new SnmpOID[1];
			// The name is resolved through mibOps, and whatever getSnmpOID returns is stored.
			oidList[0] = this.mibOps.getSnmpOID(oidName); 
		}
		else
		{
			SnmpOID[]temp=oidList;
			oidList= new SnmpOID[oidList.length+1];
			System.arraycopy(temp,0,oidList,0,temp.length);
			oidList[temp.length]=this.mibOps.getSnmpOID(oidName); 
		}
		return oidList.length-1;
	}

/**
 * Adds the specified SnmpOID to the internal list of OIDs.
 * @param oid SnmpOID object
 * @return Index of the added OID in the internal list.
 */
	public int addSnmpOID(SnmpOID oid)
	{ 
		// Grows the list the same way as addObjectID, but stores the SnmpOID without any MIB
		// lookup.
		if(oidList==null)
		{
			oidList = new SnmpOID[1];
			oidList[0] =oid; 
		}
		else
		{
			SnmpOID[]temp=oidList;
			oidList= new SnmpOID[oidList.length+1];
			System.arraycopy(temp,0,oidList,0,temp.length);
			oidList[temp.length]=oid; 
		}
		return oidList.length-1; 
	}
        
/**
 * Returns a string representation of the required OID specified by an index to the internal list of OIDs.
 * @param index Index in the internal list of OIDs.
 * @return null if no OID has been set or if there is no OID at the index.
 */
 
	public String getObjectID(int index)
	{
		// Returns null after logging when no list exists or the index is outside 0 to length-1;
		// otherwise it returns the entry formatted by mibOps.
		if(oidList==null)
		{
			logErrorMessage(SnmpUtils.getString("Error : OID not specified" ));
			return null;
		}
		if(index<0 || index>=oidList.length) 
		{
			logErrorMessage(SnmpUtils.getString("Error : No OID set in the index " )+" "+index);
			return null;
		}
		return this.mibOps.toString(oidList[index]);
	}

/**
 * Returns the first OID as a string in the internal list of OIDs.
 * @return String representation of the OID, or an empty string if no OID has been set.
 */
 
	public String getObjectID()
	{
	    // With no list this returns an empty string, not null as the indexed version does.
	    if(oidList==null)
	    {
	    	logErrorMessage(SnmpUtils.getString("Error : OID not specified" ));
	        return "";
	    }
	    // isName is set by setObjectID(String): true gives the MIB-formatted form, false gives the
	    // OID's own toString().
	    if (isName)
	    	return this.mibOps.toString(oidList[0]);
	    else
	    	return oidList[0].toString();
	}
/**
 * Sets the given OID in the internal list of OIDs.
 * @param objectString String representation of the OID.
 */
	public void setObjectID(String objectString)
	{
	    // When the resolved OID's text contains the input string, the input is taken as numeric
	    // and isName becomes false; otherwise isName becomes true. A null result leaves isName
	    // unchanged.
	    SnmpOID snmpoid = this.mibOps.getSnmpOID(objectString);
	    if(snmpoid!=null){
		if(snmpoid.toString().indexOf(objectString)!=-1)
		            isName = false;
		        else
		            isName = true;
	    }
	    // Setting the same single OID again returns before any event, so listeners see only real
	    // changes.
	    if(oidList!=null && oidList.length==1 && (oidList[0]!= null) && (oidList[0].equals(snmpoid)))
	        return;
	    // Any longer list is replaced by a one-element list; that entry is null if the input could
	    // not be resolved.
	    oidList = new SnmpOID[1];
	    oidList[0] = snmpoid;
	    // Every SnmpPropertyListener gets an OBJECTID event carrying the new SnmpOID.
	    SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.OBJECTID, oidList[0]);
	    Enumeration enumeration = propertylisteners.elements();
	    while(enumeration.hasMoreElements()) 
	        ((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}
        
/**
 * Sets the given OID at the specified index in the internal list of OIDs.
 * @param index Index of the OID in the internal list.
 * @param objectString String representation of the OID.
 */
	public void setObjectID(int index,String objectString)
	{
	    // Only the upper bound is checked. A missing list or too large an index does nothing,
	    // while a negative index throws ArrayIndexOutOfBoundsException; no property event is
	    // fired.
	    if(oidList!=null && index<oidList.length){
	        oidList[index] = this.mibOps.getSnmpOID(objectString);
	    }
	}
/**
 * Returns the list of string representations of all the OIDs in the internal list.
 * @return List of strings, or null if no OID is set.
 */
	public String[] getObjectIDList()
	{
		// A new array is built on each call, each OID formatted by mibOps; null is returned after
		// logging when no list exists.
		if(oidList==null)
		{
			logErrorMessage(SnmpUtils.getString("Error : OID not specified" ));
			return null;
		}
		String[]temp=new String[oidList.length];
		for(int i=0;i<temp.length;i++)
  			temp[i]=this.mibOps.toString(oidList[i]);
		return temp;
	}
/**
 * Sets the given list of OIDs in the internal list.
 * @param list List of string representations of the OIDs.
 */
	public void setObjectIDList(String[]list)
	{
		// A null list clears the OIDs, after which the send methods that use the list return -1.
		if(list==null)
		{
			oidList=null;
			return;
		}
		// Each name is resolved through mibOps in order; unlike setObjectID(String), no event is
		// fired and isName is not changed.
		oidList=new SnmpOID[list.length];
		for(int i=0;i<oidList.length;i++)
			oidList[i]= this.mibOps.getSnmpOID(list[i]);
	}
/**
 * Returns the first OID in the internal list.
 * @return SnmpOID Instance of SnmpOID, or null if no OID is set.
 */
	public SnmpOID getSnmpOID()
	{
	    // Returns only the first entry; null after logging when no list is set.
	    if(oidList==null)
	    {
	    	logErrorMessage(SnmpUtils.getString("Error : OID not specified" ));
	        return null;
	    }
	    return oidList[0];
	}
/**
 * Sets the given OID in the internal list of OIDs.
 * @param oid Instance of SnmpOID class.
 */
	public void setSnmpOID(SnmpOID oid)
	{
	    // Replaces the whole list with this one OID, fires no event and leaves isName unchanged.
	    oidList = new SnmpOID[1];
	    oidList[0] = oid;
	}
/**
 * Returns the list of all the OIDs in the internal list of OIDs.
 * @return List of SnmpOID objects.
 */
	public SnmpOID[] getSnmpOIDList()
	{
		if(oidList==null)
		{
			logErrorMessage(SnmpUtils.getString("Error : OID not specified" ));
			return null;
		}
		// The internal array itself is returned, so changes the caller makes to it change the OIDs
		// that later requests use.
		return oidList;
	}
/**
 * Sets the given list of OIDs in the internal list 
 * @param list List of SnmpOID objects.
 */
	public void setSnmpOIDList(SnmpOID[]list)
	{
		// Stores the caller's array as it is, so later changes to that array affect requests; null
		// clears the list.
		oidList=list;
	}
/**
 * Returns the IP address of the target agent as a string. 
 * @return String representation of the IP address of the target SNMP agent.
 */
	public String getTargetHost(){
            return targetHost;
        }

/**
 * Sets the given IP address of the target agent as a <code>String</code>.
 * @param s A string representation of the IP address. 
 */
	public void setTargetHost(String s) 
	{
		// An equal string returns without an event; any other value, null included, is stored and
		// announced as HOSTNAME.
		if(this.targetHost!=null && this.targetHost.equals(s))
			return;
		targetHost = s;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.HOSTNAME, targetHost);
		Enumeration enumeration = propertylisteners.elements();
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}

/**
 * Returns the port number of the target SNMP agent.
 * @return An int specifying the port number of the target SNMP agent.
 */
	public int getTargetPort(){
            return port;
        }

/**
 * Sets the port number of the target SNMP agent.
 * @param i The port number of the target SNMP agent.
 */
	public void setTargetPort(int i) 
	{ 
		// Valid ports run from 0 to 65535; outside that range the error is logged and the port
		// stays unchanged.
		if(i<0||i>65535)
		{
			logErrorMessage(SnmpUtils.getString("Invalid Port : ")+i);
			return;
		}
		// The PORT event fires only when the port actually changes.
		if(port!= i)
		{
		port=i;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PORT,new Integer(port));
		Enumeration enumeration = propertylisteners.elements();
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
		}
	}

/**
 * Returns the community string for the target SNMP agent.
 * @return A String specifying the community string for the target SNMP agent.
 */
	public String getCommunity(){
            return community;
        }

/**
 * Sets the community string for the target SNMP agent with the given community string.
 * @param s A String specifying the community string for the target SNMP agent.
 */
	public void setCommunity(String s) 
	{
		// Same rule as setTargetHost: an equal community returns silently, and any other value is
		// stored with a COMMUNITY event.
		if(this.community!=null && this.community.equals(s))
			return;
		community = s;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.COMMUNITY, community);
		Enumeration enumeration = propertylisteners.elements();
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}

/**
 * Returns the write community string for the target SNMP agent.
 * @return A String specifying the write community string for the target SNMP agent.
 */
	public String getWriteCommunity(){
            return writeCommunity;
        }

/**
 * Sets the write community string for the target SNMP agent with the given write community string.
 * @param s A String specifying the write community string for the target SNMP agent.
 */
	public void setWriteCommunity(String s) 
	{
		// An equal write community returns silently; any other value is stored and reported in a
		// WRITECOMMUNITY event.
		if(this.writeCommunity!=null && this.writeCommunity.equals(s))
			return;
		writeCommunity = s;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.WRITECOMMUNITY, writeCommunity);
		Enumeration enumeration = propertylisteners.elements();
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}

/**
 * Returns the timeout interval in seconds.
 * @return An int specifying the timeout interval in seconds.
 */
	public int getTimeout(){
            // The field holds milliseconds, and integer division turns 5000 into 5 and 2500 into
            // 2.
            return timeout/1000;
        }

/**
 * Sets the timeout interval.
 * @param i An int specifying the timeout interval in seconds.
 */
	public void setTimeout(int i) 
	{
		// Negative values are logged and ignored; 0 is accepted.
		if(i<0)
		{
			logErrorMessage(SnmpUtils.getString("Invalid Timeout : ")+i);
			return;
		}
		// Seconds are stored as milliseconds, so setTimeout(5) stores 5000, and the comparison is
		// made in milliseconds. Inputs above 2147483 overflow the int product. The event carries
		// the seconds value.
		if(this.timeout!= (i*1000))
		{
			timeout=i*1000;
			SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.TIMEOUT,new Integer(i));
			Enumeration enumeration = propertylisteners.elements();
			while(enumeration.hasMoreElements()) 
				((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
		}
	}

/**
 * Returns the number of retries to be performed.
 * @return An int Specifying the number of retries.
 */
	public int getRetries(){
            return retries;
        }

/**
 * Sets the number of retries to be performed
 * @param i An int specifying the number of retries.
 */
	public void setRetries(int i) 
	{
		// Negative retries are logged and ignored; the RETRIES event fires only on a real change.
		if(i<0)
		{
			logErrorMessage(SnmpUtils.getString("Invalid Retries : ")+i);
			return;
		}
		if(this.retries!= i)
		{
			retries=i;
			SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.RETRIES,new Integer(retries));
			Enumeration enumeration = propertylisteners.elements();
			while(enumeration.hasMoreElements())
				((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
		}
	}

/**
 * Returns the max-repetitions field for the GetBulkRequestPDU.
 * @return An int Specifying the max-repetitions field for the GetBulkRequestPDU.
 */
	public int getMaxRepetitions(){
            return maxRepetitions;
        }

/**
 * Sets the max-repetitions field for the GetBulkRequestPDU.
 * @param maxrepetitions An int specifying the max-repetitions value
 */
	public void setMaxRepetitions(int maxrepetitions) {
		// There is no range check and no change check: every call stores the value and fires
		// MAXREPETITIONS, even when the value is unchanged.
		maxRepetitions = maxrepetitions;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.MAXREPETITIONS,
		new Integer(maxRepetitions));
        	Enumeration enumeration = propertylisteners.elements();
        	while(enumeration.hasMoreElements())
            		((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);

	}

/**
 * Returns the non-repeaters field for the GetBulkRequestPDU.
 * @return An int Specifying the non-repeaters field for the GetBulkRequestPDU.
 */
	public int getNonRepeaters(){
            return nonRepeaters;
        }

/**
 * Sets the non-repeaters field for the GetBulkRequestPDU.
 * @param nonrepeaters An int specifying the non-repeaters field for the GetBulkRequestPDU.
 */
	public void setNonRepeaters(int nonrepeaters) {
		// A negative value sets code 25, resets nonRepeaters to 0 and returns without an event;
		// userError is cleared so getUserErrorCode reports 0.
		if(nonrepeaters<0)
		{
			userError = "No Error";
			errorCode = 25;
     			error = ErrorMessages.getErrorString(errorCode);

			nonRepeaters = 0;
			return;
		}
		// Any value of 0 or more is stored and announced, whether it changed or not.
		nonRepeaters = nonrepeaters;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.NONREPEATERS,
		new Integer(nonRepeaters));
        	Enumeration enumeration = propertylisteners.elements();
        	while(enumeration.hasMoreElements()) 
            		((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}

/**
 * Returns the SNMP version.
 * @return An int Specifying the SNMP version.
 */
	public int getSnmpVersion(){
            return version;
        }
/**
 * Sets the SNMP version.
 * @param version An int specifying the SNMP version.
 */
	public void setSnmpVersion(int version) {
		// Any int is stored and a VERSION event fired on each call. Other methods depend on it:
		// sendGetBulkRequestList refuses versions of 0 or below, and vetoableChange looks for 3.
		this.version = version;
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.VERSION,
		new Integer(this.version));
        	Enumeration enumeration = propertylisteners.elements();
        	while(enumeration.hasMoreElements()) 
            		((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}
   /**
      * Get the contextName  
      * @return contextName  
      */
	public String getContextName()
	{
		return contextName; 
	}
   /**
      * Sets the contextName .
      * @param name the contextName
      */
	public void setContextName(String name)
	{
		// A null name is ignored, and so is a name equal to the current one.
		if((name==null) || (name.equals(new String(contextName))))
			return;
		contextName=name; 
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTNAME, contextName);
		Enumeration enumeration = propertylisteners.elements();
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}
   /**
      * Get the contextID  
      * @return contextID  
      */
	public String getContextID()
	{
		// contextID is kept as bytes and turned back into a String with the platform charset on
		// each call.
		return new String(contextID);
	}
   /**
      * Sets the contextID .
      * @param id the contextID
      */
        
	public void setContextID(String id)
	{
		// The new id is compared as text and stored as the bytes from getBytes() in the platform
		// charset; the event carries the original String.
		if((id==null) || (id.equals(new String(contextID))))
			return;
		contextID=id.getBytes(); 
		SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTID, id); 
		Enumeration enumeration = propertylisteners.elements(); 
		while(enumeration.hasMoreElements()) 
			((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent); 
	}

    /**
    * Returns the security model of the user.
    */

	public int getSecurityModel() {
		return secModel;
	}

    /** 
    * Allows setting of the security model of the user for this request.
    * @param securityModel the security model for the user.
    */
    
	public void setSecurityModel(int securityModel) {
		// Stores only a changed value and, unlike the other setters, fires no property event.
		if(this.secModel != securityModel)
                this.secModel = securityModel;

            else
                return;
	}

    /**
    * Returns the name of the user.
    */
	public String getPrincipal() {
		return principal;
	}
    /**
    * Allows the setting of the username.
    * @param user name of the principal of the user.
    */
	public void setPrincipal(String user) {
            // An equal name returns silently; a different one, null included, is stored and a
            // PRINCIPAL event fired.
            if((this.principal != null)&&(principal.equals(user)))
                    return;
            principal = user;
            SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PRINCIPAL, principal);
            java.util.Enumeration enumeration = propertylisteners.elements(); 
            while(enumeration.hasMoreElements()) 
                    ((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
	}

    /**
    * Returns the authentication protocol for the user used by the bean.
    */
	public int getAuthProtocol() {
            return authProtocol;
	}
    /**
    * Allows setting of the authentication protocol for this user.
    * An invalid value resets the protocol to 21.
    * @param authProtocol The int value of the authentication protocol.
    */
	public void setAuthProtocol(int authProtocol) {
		// Negative values are logged and ignored, leaving the protocol unchanged.
		if(authProtocol < 0)
		{
			logErrorMessage(SnmpUtils.getString("Error : Auth Protocol cannot be negative" ));
			return;
		}
		else if(authProtocol != NO_AUTH && authProtocol != MD5_AUTH && authProtocol != SHA_AUTH)
		{
			// A non-negative value other than NO_AUTH, MD5_AUTH or SHA_AUTH is logged and replaced
			// by MD5_AUTH, with no event fired.
			logErrorMessage(SnmpUtils.getString("Error : Invalid AuthProtocol" ));
			this.authProtocol = MD5_AUTH;        	
			return;
		}
		// A valid, changed protocol is stored and reported in an AUTHPROTOCOL event.
		if(this.authProtocol != authProtocol)
		{
			this.authProtocol = authProtocol;        	 	
			SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.AUTHPROTOCOL,
														new Integer(authProtocol));
			Enumeration enumeration = propertylisteners.elements(); 
			while(enumeration.hasMoreElements()) 
		    	((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
		}
	}

    /**
    * Returns the authentication password which was entered by the user.
    */
	public String getAuthPassword() {
            return authPassword;
	}

    /**
    * Allows setting of the authentication password.
    * @param authPassword Password to authenticate the user at the agent side.
    */
	public void setAuthPassword(String authPassword) {
            // An equal password returns silently; others, null included, are stored and passed to
            // listeners in an AUTHPASSWORD event.
            if((this.authPassword != null) && (this.authPassword.equals(authPassword)))
                return; 
            this.authPassword = authPassword;
            SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.AUTHPASSWORD, authPassword);
            Enumeration enumeration = propertylisteners.elements(); 
            while(enumeration.hasMoreElements()) 
                    ((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);


	}

    /**
    * Returns the privacy protocol of the user.
    */


	public int getPrivProtocol() {
            return privProtocol;
	}

    /**
    * Allows setting of the privacy protocol of the user.
    * An invalid value resets the protocol to 50.
    * @param privProtocol The int value for the Privacy protocols.
    */
	public void setPrivProtocol(int privProtocol) {
		// Unlike setAuthProtocol, a negative value is not simply ignored: it is logged and the
		// protocol is set to CBC_DES, with no event.
		if(privProtocol < 0)
		{
			logErrorMessage(SnmpUtils.getString("Error : PrivProtocol cannot be negative" ));
			this.privProtocol = CBC_DES;
			return;
		}
		else if(privProtocol != CBC_DES && privProtocol != CFB_AES_128
		&& privProtocol != NO_PRIV && 
		privProtocol != CFB_AES_192 &&
		privProtocol != CFB_AES_256 &&
		privProtocol != CBC_3DES)
		{
			// Any value outside the six accepted constants (NO_PRIV, CBC_DES, CBC_3DES and the
			// three CFB_AES sizes) is logged and also falls back to CBC_DES without an event.
			logErrorMessage(SnmpUtils.getString("Error : Invalid PrivProtocol" ));
			this.privProtocol = CBC_DES;
			return;
		}
		// Only a valid, changed value fires PRIVPROTOCOL.
		if(this.privProtocol != privProtocol)
		{
			this.privProtocol = privProtocol;        	 	
			SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PRIVPROTOCOL,
														new Integer(privProtocol));
			Enumeration enumeration = propertylisteners.elements(); 
			while(enumeration.hasMoreElements()) 
		    	((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);
		}
		

	}
    /**
    * Returns the privacy password.
    */
	public String getPrivPassword(){
            return privPassword;
	}
    /**
    * Allows the setting of the privacy password.
    * @param privPassword Specifies the password for the privacy.
    */
	public void setPrivPassword(String privPassword){
            // An equal privacy password returns silently; any other value is stored and reported
            // in a PRIVPASSWORD event.
            if((this.privPassword != null) && (this.privPassword.equals(privPassword)))
		return; 
            this.privPassword = privPassword;
            SnmpPropertyChangeEvent snmppropertychangeevent = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PRIVPASSWORD, privPassword);
            Enumeration enumeration = propertylisteners.elements(); 
            while(enumeration.hasMoreElements()) 
		((SnmpPropertyListener)enumeration.nextElement()).snmpPropertyChanged(snmppropertychangeevent);

	}
    /**
    * Returns the engine id of the host for this user.
    * @return byte array containing this engine id
    */
	public byte[] getEngineID()
	{
        return engineID;
	}
    /**
    * Sets the engine id of the host.
    * @param engineID byte : engine id of the host for this user
    */
	public void setEngineID(byte[] engineID)
	{
        // Stores the caller's array reference with no check and no event.
        this.engineID = engineID;
	}
    /**
    * Returns the securityLevel for the user.
    */
	public String getSecurityLevel()
	{
		// The byte level is returned as decimal text, so 3 gives "3".
		return Byte.toString(securityLevel);
	}
    /**
    * Allows setting of the securityLevel.
    * @param s Specifies the security level for this user.
    */
	public void setSecurityLevel(byte s)
	{
		// Accepted levels are 0, 1 and 3. A negative value logs one message, while 2 or anything
		// above 3 falls through and logs the other. Rejected values leave the level unchanged.
		if(s < 0)
		{
			logErrorMessage(SnmpUtils.getString("Error : Security Level cannot be negative" ));
			return;
		}
		else if(s != 2 && s <= 3)
		{
			securityLevel = s;
			return;
		}
		logErrorMessage(SnmpUtils.getString("Error : No such Security Level" ));
	}

/**
 * Returns the error string corresponding to the error code.
 * @return A String Specifying the error string corresponding to the error code.
 * @see  ErrorMessages#getErrorString(int erCode)
 */
 	public String getErrorString()
	{
	    return error;
	}

/**
 * Returns the error code corresponding to the error string.
 * @return An int Specifying the error code corresponding to the error string.
 * @see  ErrorMessages#getErrorString(int erCode)
 */
 	public int getErrorCode() 
	{
	    return errorCode;
	}

	public int getUserErrorCode() 
	{
            // The request methods and getErrorResultString reset userError to "No Error". The
            // stored code is therefore reported only while a user-defined error found since then
            // is still set; otherwise the result is 0.
            if (userError.equals("No Error"))
		return 0;
            return userErrorCode;
	}

    public void addUserError(int userErrCode, String errorString){
	// Registers the code and its text in ErrorMessages, where getErrorResultString finds them
	// through getUserErrorString.
	ErrorMessages.addUserError(userErrCode, errorString);
    }

	public String getUserErrorString() 
	{
	    return userError;
	}

/**
 * Returns the setting of the attemptPartialData field.
 * @return A boolean specifying the setting of the attemptPartialData field.
 */
	public boolean getAttemptPartial(){
            return attemptPartialData;
        }

/**
 * Sets the attemptPartialData field to the given Boolean.
 * @param b A boolean Specifying the setting of the attemptPartialData field.
 */
	public void setAttemptPartial(boolean b)
	{
		// Only stored; no event is fired for this setting.
		attemptPartialData=b;
	}
        
    /**
    * Returns whether timeout events are sent to the result listeners.
    */
        
    public boolean getSendTimeoutEvents(){
        return sendTimeoutEvents;
        }
        
    /**
    * Sets whether timeout events are sent to the result listeners.
    * @param b A boolean Specifying the setting of the sendTimeoutEvents field.
    */
        
    public void setSendTimeoutEvents(boolean b){
        // Read by genTimeoutEvent: when false, timeouts for requests with a per-request
        // destination are dropped.
        sendTimeoutEvents=b;
        }

	/**
	* Returns the debug setting of the API.
	*/

	public boolean getDebug(){
		// The debug state lives in the api object; the bean keeps no copy.
		return api.getDebug();
	}

	/**
	* Sets the debugging.
	*/        
	public void setDebug(boolean debug)
	{
		api.setDebug(debug);	
	}

	/**
	* @return String contains the names of the loaded Mib Modules
	*/
    public java.lang.String getMibModules(){
        // Each module name is added after a space, so modules A and B give " A B", and no modules
        // give an empty string.
        java.lang.String s = new String();
        java.util.Enumeration enumeration = getMibOperations().getMibModuleNames();
        for(; enumeration.hasMoreElements(); s = s + " " + enumeration.nextElement());
        return s;
    }

    /**
     * Holds the last string passed to setMibModules; updateMibs loads from it.
     */
    String mibModules = "";
/**
 * Loads the listed MIBS. 
 * List contains the fully qualified file names of the MIBs to be loaded.
 * Loading failures are logged.
 */
    public void setMibModules(java.lang.String s) {
        String logStr = null;
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"setMibModules(String) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Mibs : "+s, 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
            
        // The string is stored before loading so updateMibs can read it. Failures are logged there
        // and not thrown, so this method returns normally either way.
        mibModules = s;
        updateMibs();
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
    }
    
    void updateMibs()
    {
	    try{
		    // Every exception from loadMibs, checked or not, is caught and reduced to a logged
		    // message.
		    loadMibs(mibModules);
	    }
	    catch(Exception e) {
		    logErrorMessage(SnmpUtils.getString("MIB loading failed: " )+" "+e.getMessage());
	    }
    }
 /**
* Returns the MibOperations instance used to operate on the loaded mibs.
*/
	public MibOperations getMibOperations()
	{
            // Returns the MibOperations that the OID and set methods use to resolve names and
            // parse values.
            return mibOps;
	}
      
  /**
   *The implementation of the RequestEvent method.<br>
   * Asynchronous requests may be added by calling this method. The result or error will be returned through an event.
   * 
   * @param se The  requestEvent object
   * @return int The requestID assigned to the request, or -1 if the request was not sent.
   * @see RequestListener 
   * @see RequestEvent
   * */

  public int addRequest(RequestEvent se) {
      String logStr = null;
      long st=0L,et=0L;
      if (logID != 0 && logFlag) { 
          logStr=logString+"addRequest(RequestEvent) : "; 
          logType = loggerImpl.getLoggingType(); 
          switch(logType) { 
          case 2: 
              if(se.objectNames != null) {
                  StringBuffer s2 = new StringBuffer(se.objectNames[0]);
                  for (int i=0; i <se.objectNames.length; i++){
                      s2.append(se.objectNames[i]);   
                  }  
                  loggerImpl.out(logStr+"OIDs : "+ s2.toString() + " Command : "+se.requestType, 1);
              } else {
                  loggerImpl.out(logStr+"Command : "+se.requestType, 1);
              }
              break; 
          case 3: 
              st=System.currentTimeMillis(); 
              break; 
          } 
      }
      // id stays -1 when the request type matches no branch or a DataException is thrown before a
      // send.
      int id = -1;
      // The event's reqid is copied into the reqid field before any send.
      reqid = se.reqid;
      try {
          // Names in the event replace the bean's OID list and stay there for later calls; without
          // names the current list is used.
          if(se.objectNames!=null)
          {
              setObjectIDList(se.objectNames);
          }
          // Any requestType other than these four codes sends nothing and returns -1.
          if(se.requestType == -96) //Get
          {
              id = sendGetRequestList();
          }
          else if(se.requestType == -95) //GetNext
          {
              id = sendGetNextRequestList();
          }
          else if(se.requestType == -93) //Set
          {
              // For a set, SnmpVar values go through sendSetRequestVariables and string values
              // through sendSetRequestList, which parses them by MIB syntax. When names are given,
              // the two-argument versions pair values with those names.
              if(se.vars!=null)
              {
                  if(se.objectNames!=null)
                      id = sendSetRequestVariables(se.vars, se.objectNames);
                  else
                      id = sendSetRequestVariables(se.vars);
              }
              else
              {
                  if(se.objectNames!=null)
                      id = sendSetRequestList(se.values, se.objectNames);
                  else
		      id = sendSetRequestList(se.values);
	      }
          }
	  else if(se.requestType == -91) //GetBulk
          {
              id = sendGetBulkRequestList();
          }
          // A destination is stored only for a request that got an id, keyed by that id, so
          // genEvent and genTimeoutEvent can deliver to it. The table is created on first use.
          if(se.dest!=null&&id!=-1)
          {
              if(destinations==null)
                    destinations = new Hashtable();
              destinations.put(new Integer(id),se.dest);
          }
      } catch(DataException exception) {
          // A DataException from the set path is logged and not rethrown, so the caller sees only
          // the -1 result.
          if (logID != 0 && logFlag) { 
              switch(logType) { 
              case 2: 
                  loggerImpl.out(logStr+exception.getMessage(), 1); 
                  break; 
              case 3: 
                  et=System.currentTimeMillis(); 
                  loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                  break; 
              } 
          }
          logErrorMessage(SnmpUtils.getString("Request failed: " )+" "+exception);
      }
      if (logID != 0 && logFlag) { 
          switch(logType) { 
          case 2: 
              loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
              break; 
          case 3: 
              et=System.currentTimeMillis(); 
              loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
              break; 
          } 
      }
      return id;
  }

    /**
    * Sends a GET request for the OIDs 
    * added to the internal OID list of the bean before.
    * The OID list can be changed using the <TT>setObjectID</TT> or <TT>addObjectID</TT> methods or their list versions.
    * @return The requestID assigned to the request.
    */

    public int sendGetRequest() {
        String logStr = null;
        // Clears any earlier user-defined error before sending.
        userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) {
            logStr = logString + "sendGetRequest() : ";
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2 :                 
                if(oidList!=null && oidList.length>0) {
                    StringBuffer s2 = new StringBuffer(oidList[0].toString()); 
                    for (int i=1; i <oidList.length; i++){
                        s2.append(" ").append(oidList[i].toString());
                    }
                    loggerImpl.out(logStr+"OIDs  : " + s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break;
            case 3:
                st=System.currentTimeMillis();
                break;
            }
        }            
        // With a non-empty OID list, a get for the bean's list is sent through SnmpServer's
        // sendSNMPRequest(byte), and its id or -1 is passed back.
        if(oidList!=null && oidList.length>0)
        {
            int id = sendSNMPRequest((byte) -96);
            if (logID != 0 && logFlag) {
                switch(logType) {
                case 2:
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1);
                    break;
                case 3:
                    et=System.currentTimeMillis();
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                    break;
                }
            } 
            return id;
        }
        // A missing or empty list sets code 21 and returns -1 without sending.
        errorCode = 21;
        error = ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) {
            switch(logType) {
            case 2:
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1);
                break;
            case 3:
                et=System.currentTimeMillis();
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                break;
            }
        }
        return -1;
    } 

    /**
    * Sends a GET Request for the given OID.
    * @param oid This is the OID of the leaf-object for which GET request is to be sent.
    * @return The requestID  assigned to the request.
    */
    public int sendGetRequest(SnmpOID oid) {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetRequest(SnmpOID) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID : "+oid.toString() , 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // The single OID is wrapped in a one-element array and sent with no values through the
        // three-argument sendSNMPRequest, leaving the bean's OID list untouched.
        if(oid!=null)
        {
        	SnmpOID temp[] = new SnmpOID[1];
        	temp[0] = oid;
        	int id = sendSNMPRequest(temp, null, (byte) -96);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		// A null OID sets code 21 and returns -1.
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    } 

    public int sendGetRequestList() {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetRequestList() : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oidList!=null && oidList.length>0) {
                    StringBuffer s2 = new StringBuffer(oidList[0].toString()); 
                    for (int i=1; i <oidList.length; i++){
                        s2.append(" ").append(oidList[i].toString());
                    }
                    loggerImpl.out(logStr+ s2.toString(), 1); 
                } else {
                    loggerImpl.out(logStr, 1); 
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Same path as sendGetRequest(): the bean's whole OID list goes out as one get.
        if(oidList!=null && oidList.length>0)
        {
        	int id = sendSNMPRequest((byte) -96);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    }
        
    public int sendGetRequestList(SnmpOID [] oids) {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetRequestList(SnmpOID[] ) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oids!=null && oids.length>0) {
                    StringBuffer s2 = new StringBuffer(oids[0].toString());
                    for (int i=1; i <oids.length; i++){
                        s2.append(" ").append(oids[i].toString());
                    }
                    loggerImpl.out(logStr+ s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // The given array is sent as it is; the bean's own list is neither read nor changed.
        if(oids!=null && oids.length>0)
        {
        	int id = sendSNMPRequest(oids, null, (byte) -96);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    }

    
    int[]prevoid=null;
    public int sendGetNextRequest() {
        String logStr = null;
        userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetNextRequestList() : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oidList!=null && oidList.length>0) {
                    StringBuffer s2 = new StringBuffer(oidList[0].toString());
                    for (int i=1; i <oidList.length; i++){
                        s2.append(" ").append(oidList[i].toString());
                    }  
                    loggerImpl.out(logStr+"" + s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Get-next uses command -95 on the bean's OID list, asking for the object after each
        // listed OID.
        if(oidList!=null && oidList.length>0)
        {	
            int id =sendSNMPRequest((byte) -95);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    }
    

    public int sendGetNextRequest(SnmpOID oid)
    {
        String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetNextRequest(SnmpOID) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID : "+oid.toString() , 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // The OID goes out alone as a get-next; the bean's list is untouched, and a null OID gives
        // code 21 and -1.
        if(oid!=null)
        {
        	SnmpOID temp[] = new SnmpOID[1];
        	temp[0] = oid;
        	int id = sendSNMPRequest(temp, null, (byte) -95);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;   
    }

    public int sendGetNextRequestList()
    {
        String logStr = null;
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetNextRequestList() : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oidList!=null && oidList.length>0) {
                    StringBuffer s2 = new StringBuffer(oidList[0].toString());
                    for (int i=1; i <oidList.length; i++){
                        s2.append(" ").append(oidList[i].toString());
                    }
                    loggerImpl.out(logStr+"OIDs : " + s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Sends a get-next for the bean's list; unlike the other senders, this method leaves
        // userError as it was.
        if(oidList!=null && oidList.length>0)
        {
        	int id = sendSNMPRequest((byte) -95);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    }

       public int sendGetNextRequestList(SnmpOID [] oids) {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetNextRequestList(SnmpOID[]) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oids!=null && oids.length>0) {
                    StringBuffer s2 = new StringBuffer(oids[0].toString());
                    for (int i=1; i <oids.length; i++){
                        s2.append(" ").append(oids[i].toString());
                    }
                    loggerImpl.out(logStr+"OIDs : "+ s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // The given array is sent as a get-next without touching the bean's list.
        if(oids!=null && oids.length>0)
        {
        	int id = sendSNMPRequest(oids, null, (byte) -95);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
        	return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;        
    }
        
    public int sendSetRequest(String set_oid_value) throws DataException {
        String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequest(String ) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Value : "+set_oid_value , 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // The value is parsed with the MIB syntax of the first OID, so that OID must belong to a
        // loaded leaf node.
        if(oidList != null && oidList[0] != null){
            SnmpVar svar = null;
            MibNode mibnode = mibOps.getMibNode(oidList[0]);
            // A missing MIB node gives code 30 and a DataException.
            if(mibnode == null) {
        	errorCode=30;
        	error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : MIB node not available" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID." ));
            }
            // A node without syntax is not a leaf: code 31 and a DataException.
            if(mibnode.getSyntax() == null) {
        	errorCode=31;
        	error = ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID not a leaf node" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not a leaf node." ));
            }
            try {
                // createVariable parses the text by the node's type; a parse failure becomes code
                // 32 and a DataException.
                svar = mibnode.getSyntax().createVariable(set_oid_value);
            } catch(SnmpException e) {
        	   errorCode=32;
        	   error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Error creating variable" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Creating variable." ));
            }
            // The parsed value is sent as a set for the bean's list through
            // sendSetRequestVariable.
            int id = sendSetRequestVariable(svar);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return id;
        }
		// No list, or a null first entry, gives code 21 and a DataException rather than a -1
		// return.
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID not specified" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not specified" ));
    }

    public int sendSetRequest(String value, byte type) throws DataException {
        String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequest(String, byte) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) {
            case 2: 
                loggerImpl.out(logStr+"Value : "+value+" Type : "+type, 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        SnmpVar var = null;
        try {
            // The caller gives the type byte instead of taking it from the MIB, so no MIB node is
            // needed; a conversion failure gives code 32.
            var = SnmpVar.createVariable(value, type);
        } catch(SnmpException snmpexception) {
       	   errorCode=32;
       	   error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Error creating variable" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Creating variable." ));
        }
        // The value then goes through sendSetRequestVariable, which puts it in slot 0 of varList.
        int id = sendSetRequestVariable(var);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return id;
    }

    public int sendSetRequestVariable(SnmpVar var) throws DataException {
        String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequestVariable(SnmpVar) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"var : "+var.toString() , 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        if(oidList!=null && oidList.length>0) {
            // varList is created with one slot if it is missing. Only slot 0 is replaced, so an
            // existing longer varList keeps its later entries for this send.
            if(varList == null) {
                varList = new SnmpVar[1];
            }
            varList[0] = var;
            // Command -93 is the set request, sent for the bean's OID list.
            int id = sendSNMPRequest((byte) -93);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return id;
        }
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        return -1;          
    }

    public int sendSetRequestList(String[] sArray) throws DataException {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequestList(String[] ) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(sArray != null && sArray.length>0) {
                    StringBuffer s2 = new StringBuffer(sArray[0]);
                    for (int i=1; i <sArray.length; i++){
                        s2.append(" ").append(sArray[i]);
                    }
                    loggerImpl.out(logStr+"Values : "+ s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // A null array is an illegal argument: code 33 and a DataException.
        if(sArray==null)
		{
			errorCode=33;
			error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Illegal Argument", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Illegal Argument(s)" ));
		}
		// Each value i is parsed with the syntax of oidList[i], so the arrays pair by position.
		// More values than OIDs throw ArrayIndexOutOfBoundsException.
		SnmpVar[] temp = new SnmpVar[sArray.length];
		for(int i=0;i<sArray.length;i++)
		{
            if(oidList != null && oidList[i] != null){
                SnmpVar svar = null;
                MibNode mibnode = mibOps.getMibNode(oidList[i]);
                if(mibnode == null) {
            	    // Both assignments run, so a missing node leaves errorCode at 21 with its
            	    // text, while the exception names the OID.
            	    errorCode=30;
            	    error=ErrorMessages.getErrorString(errorCode);
            	    errorCode=21;
		    error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : MIB node not available for : "+oidList[i] , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID.") + oidList[i]);
                }
                if(mibnode.getSyntax() == null) {
		    errorCode=31;
		    error = ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID is not a leaf node : "+ oidList[i], 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not a leaf node.") + oidList[i]);
                 }
                 try {
                     svar = mibnode.getSyntax().createVariable(sArray[i]);
                     temp[i] = svar;
                 } catch(SnmpException e) {
        	         errorCode=32;
        	         error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Error creating variable" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Creating variable." ));
                 }
			}
			else
			{
	        		// A null OID at position i gives code 21 and a DataException.
	        		errorCode=21;
	        		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID not specified" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not specified." ));
			}
		}
		// The request is sent only after every value has been parsed, so one bad value stops the
		// whole set.
		int id=sendSetRequestVariables(temp);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning requestID : "+ id, 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
		return id;
    }


   public int sendSetRequestList(String[] sArray,String[]oids) throws DataException
    {
		String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
    	if (logID != 0 && logFlag) { 
        	logStr=logString+"sendSetRequestList(String[] ) : "; 
        	logType = loggerImpl.getLoggingType(); 
        	switch(logType) { 
        	case 2: 
            	if(sArray != null && sArray.length>0) {
                	StringBuffer s2 = new StringBuffer(sArray[0]);
                	for (int i=1; i <sArray.length; i++){
                    		s2.append(" ").append(sArray[i]);
                	}
                	loggerImpl.out(logStr+"Values : "+ s2.toString(), 1);
            	} else {
                	loggerImpl.out(logStr, 1);
            	}
            	break; 
        	case 3: 
            	st=System.currentTimeMillis(); 
            	break; 
        	} 
    	}
        if(sArray==null)
		{
			errorCode=33;
			error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Illegal Argument" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Illegal Argument(s)" ));
		}
		SnmpVar[] temp = new SnmpVar[sArray.length];
		for(int i=0;i<sArray.length;i++)
		{
            // Here each value pairs with the given name, looked up through mibOps.getMibNode,
            // instead of with the bean's list.
            if(oids != null && oids[i] != null){
                SnmpVar svar = null;
                MibNode mibnode = mibOps.getMibNode(oids[i]);
                if(mibnode == null) {
            	    errorCode=30;
            	    error=ErrorMessages.getErrorString(errorCode);
            	    errorCode=21;
		    error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : MIB node not available for : "+oids[i] , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID.") + oids[i]);
                }
                if(mibnode.getSyntax() == null) {
            	    errorCode=31;
            	    error = ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID is not a leaf node : "+ oids[i], 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not a leaf node.") + oids[i]);
                 }
                 try {
                     svar = mibnode.getSyntax().createVariable(sArray[i]);
                     temp[i] = svar;
                 } catch(SnmpException e) {
        	         errorCode=32;
        	         error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Error creating variable" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Creating variable." ));
                 }
			}
			else
			{
	        		errorCode=21;
	        		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID not specified" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not specified." ));
			}
    	}
		// The names are passed on so the OIDs are resolved again for the send; the bean's list is
		// not changed.
		int id = sendSetRequestVariables(temp, oids);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
		return id;
    }

    
    public int sendSetRequestVariables(SnmpVar[] vList) throws DataException {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
    	if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequestVariables(SnmpVar[] ) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                StringBuffer s2 = new StringBuffer(vList[0].toString());
                for (int i=1; i <vList.length; i++){
                    s2.append(" ").append(vList[i].toString());
                }
                loggerImpl.out(logStr+"Values : "+ s2.toString(), 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
		// The values are stored before the list check, so they stay in varList even when -1 is
		// returned.
		this.varList = vList;
		if(oidList!=null && oidList.length>0) 
		{
			// The stored values are sent paired with the bean's OID list.
			int id = sendSNMPRequest((byte) -93);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
			return id;
		}
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
		return -1;
    }
    

   public int sendSetRequestVariables(SnmpVar[] vList, String[] soids) throws DataException {
	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
    	if (logID != 0 && logFlag) { 
            logStr=logString+"sendSetRequestVariables(SnmpVar[] ) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2:
                StringBuffer s2 = new StringBuffer(vList[0].toString());
                for (int i=1; i <vList.length; i++){
                    s2.append(" ").append(vList[i].toString());
                }
                loggerImpl.out(logStr+"Values : "+ s2.toString(), 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
		// Each name is resolved through mibOps into a fresh array used only for this send; with no
		// mibOps a DataException is thrown.
		if(soids!=null && soids.length>0) 
		{
		    	SnmpOID[] tem_oidlist = new SnmpOID[soids.length];
			if(mibOps != null)
			{
				for(int i=0;i<soids.length;i++)
					tem_oidlist[i] = mibOps.getSnmpOID(soids[i]);
			} else throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID." ));

			// OIDs and values go as two separate arrays to the three-argument sendSNMPRequest,
			// leaving the bean's lists unchanged.
			int id = sendSNMPRequest(tem_oidlist, vList, (byte) -93);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
			return id;
		}
		errorCode=21;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
		return -1;
    }


public int sendGetBulkRequestList() 
    {
    	String logStr = null;
    	userError = "No Error";
        long st=0L,et=0L;
    	if (logID != 0 && logFlag) { 
            logStr=logString+"sendGetBulkRequestList() : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                if(oidList!=null && oidList.length>0) {
                    StringBuffer s2 = new StringBuffer(oidList[0].toString());
                    for (int i=0; i <oidList.length; i++){
                        s2.append(" ").append(oidList[i].toString());
                    }
                    loggerImpl.out(logStr+"OIDs : "+ s2.toString(), 1);
                } else {
                    loggerImpl.out(logStr, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Versions of 0 or below are refused for get-bulk: code 23 and -1 without sending.
        if(version <= 0) //Version 1
        {
		errorCode=23;
		error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Invalid request : Version is v1 : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
		return -1;
          }
        if(oidList!=null && oidList.length>0)
        {
            // Command -91 is get-bulk, sent for the bean's OID list.
            int id = sendSNMPRequest((byte) -91);
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning requestID : "+id, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }
            return id;
        }

        errorCode=21;
	error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"OID not specified : Returning requestID : -1", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
	return -1;        
    }

   public void sendTrap(String enterprise,String agentHost, int trapCode, int specificCode,long timestamp,String[] s) throws DataException {
	   String logStr = null;
	   	userError = "No Error";
       long st=0L,et=0L;
	   if (logID != 0 && logFlag) { 
           logStr=logString+"sendTrap(String, String, int, int, long, String[]) : "; 
           logType = loggerImpl.getLoggingType(); 
           switch(logType) { 
           case 2: 
               if(s != null && s.length>0) {
                   StringBuffer s2 = new StringBuffer(s[0]);
                   for (int i=0; i <s.length; i++){
                       s2.append(" ").append(s[i]);
                   }
                   loggerImpl.out(logStr+"Enterprise : "+ enterprise + " AgentHost : " +
                        agentHost + " GenericType : " + trapCode + " SpecificType : " +
                        specificCode + " UpTime : " + timestamp + " Values : " + s2.toString(), 1);
               } else {
                   loggerImpl.out(logStr, 1);
               }
               break; 
           case 3: 
               st=System.currentTimeMillis(); 
               break; 
           } 
        }
        SnmpVar snmpvar[] = null;
		// Each text value is parsed with the syntax of oidList[i], as in sendSetRequestList; a
		// null array sends the trap with no values.
		if(s!=null)
		{
		    snmpvar = new SnmpVar[s.length];
		    for(int i=0;i<s.length;i++)
		    {
		        if(oidList != null && oidList[i] != null){
                    SnmpVar svar = null;
                    MibNode mibnode = mibOps.getMibNode(oidList[i]);
                    if(mibnode == null) 
                    {
                        errorCode=30;
                        error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : MIB node not available for : "+oidList[i] , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID.") + oidList[i]);
                     }
                     if(mibnode.getSyntax() == null)
                     {
                        errorCode=31;
                        error = ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID is not a leaf node : "+ oidList[i], 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not a leaf node.") + oidList[i]);
                     }
                     try
                     {
                        svar = mibnode.getSyntax().createVariable(s[i]);
                        snmpvar[i] = svar;
                    } catch(SnmpException e) {
			errorCode=32;
			error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : Error creating variable" , 1);
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1);
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : Creating variable." ));
                     }
		}
		else
		{
		        errorCode=21;
	        	error=ErrorMessages.getErrorString(errorCode);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Throwing DataException : OID not specified" , 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
        throw new DataException(SnmpUtils.getString("Error : OID not specified." ));
		}
		}
		}
        // The enterprise name is resolved through mibOps, and the SnmpOID version builds and sends
        // the PDU.
        sendTrap(mibOps.getSnmpOID(enterprise), agentHost, trapCode, specificCode,timestamp, snmpvar);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
    }


    
    /**
     * Sends an SNMPv1 trap to the host mentioned in targetHost.
     * @param enterpriseProfile The id of the generating entity.
     * @param agentHost IP Address of the generating entity.
     * @param trapType The general trap type.
     * @param specificType Defines the specific type of the trap.
     * @param upTime The time elapsed between the last (re-) initialization of the network entity and the generation of the trap.
     * @param variableBindings Optional list of variables. This parameter can be null.
     * @exception DataException
     */
    public void sendTrap(SnmpOID enterpriseProfile, String agentHost, int trapType, int specificType, long upTime, SnmpVar variableBindings[]) throws DataException {
        String logStr = null;
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"snmpSendTrap(SnmpOID, String, int, int, long, SnmpVar[]) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                StringBuffer s2 = new StringBuffer(variableBindings[0].toString());
                for (int i=1; i <variableBindings.length; i++){
                    s2.append(" ").append(variableBindings[i].toString());
                }
                loggerImpl.out(logStr+"Enterprise : "+ enterpriseProfile.toString() + " AgentHost : " +
                     agentHost + " GenericType : " + trapType + " SpecificType : " +
                     specificType + " UpTime : " + upTime + " Values : " + s2.toString(), 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // getPdu builds a PDU for command -92, which getPDUCommand labels v1 Trap Request; a null
        // result ends the call silently.
        SnmpPDU trapPDU = getPdu((byte) -92);
        if(trapPDU == null)
            return;
        trapPDU.setEnterprise(enterpriseProfile);
        try { 
            // A host that cannot be resolved is only logged; the trap is still built and sent.
            trapPDU.setAgentAddress(InetAddress.getByName(agentHost));
        } catch(Exception exception) {
        logErrorMessage(SnmpUtils.getString("Cannot set agent address in trap. " )+" "+exception);
        }
        trapPDU.setTrapType(trapType);
        trapPDU.setSpecificType(specificType);
        trapPDU.setUpTime(upTime);
        
        // OIDs and values pair by position up to the shorter array, so three OIDs and two values
        // give two bindings. Each binding is added as null first and then given its value.
        if(oidList != null && oidList.length > 0){
            if(variableBindings != null && variableBindings.length > 0){
                for(int i = 0; i < oidList.length && variableBindings.length > i; i++){
                    trapPDU.addNull(oidList[i]);
                    trapPDU.setVariable(i, variableBindings[i]);
                }
            }
        }
        // The returned id is ignored; the trap is recorded in requests like any other request.
        sendSNMPRequest(trapPDU);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
    }
/**
* Sends the given PDU and keeps a copy of it for matching the response.
*/
	int sendSNMPRequest(SnmpPDU pdu) 
	{
		String logStr = null;
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"sendSNMPRequest(SnmpPDU) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                String str1 = logStr+"Command : "+pdu.getCommand()+" Host : "+pdu.getRemoteHost()+" "+                                  "Port : "+pdu.getRemotePort()+" Timeout : "+pdu.getTimeout()+                                  " Retries : "+pdu.getRetries();
                String str2 = str1+" Varbind size : "+pdu.getVariableBindings().size()+" Version : "+                                  pdu.getVersion();  
                loggerImpl.out(str2, 2);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
	    int reqid=-1;
	    // Hashtable methods lock the table itself. Holding that lock across the send makes
	    // callback's requests.get wait until the copy is stored, so a quick response is not
	    // rejected as unknown.
	    synchronized(requests)
	    {
	    	reqid = super.sendSNMPRequest(pdu);
	        // A copy is stored so that later changes to the caller's PDU do not alter what
	        // callback and genTimeoutEvent receive.
	        SnmpPDU reqpdu = pdu.copy();
		    // A failed send returns -1: nothing is stored, and a timeout event fires at once with
		    // the copy.
		    if (reqid != -1) {
		        requests.put(String.valueOf(reqid), reqpdu);
		    }
		    else{
    			super.genTimeoutEvent(reqpdu);
		    }
	    }
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning requestID : "+reqid, 2);  
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 2); 
                break; 
            } 
        }
	    
	    return reqid;
	}



    
    public boolean isSerialize()
    {
        // Returns the public serialize flag; no method in this class changes it.
        return serialize;
    }

    
	/**
	* Method to find an error in the response PDU and return the error string.
	* The UserError string value and UserErrorCode integer value will be set when the PDU returns a user defined error type .<br>
	* The error indication text and error code are set for the errors occurring in 
	* the response PDU and also other errors like request timed out.
	* @param resp The reponse PDU
	* @return String The error message string for the error occured in the response PDU, or null if there is none 
	* @see com.adventnet.snmp.beans.ErrorMessages
	*/

	public String getErrorResultString(SnmpPDU resp) 
	{
		String logStr = null;
        long st=0L,et=0L;
        // userError and error are reset first, so a null result means this PDU carried no error.
        userError = "No Error";
        if (logID != 0 && logFlag) { 
            logStr=logString+"getErrorResultString(SnmpPDU) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr , 1);
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
		error=null;
		// A null response means no reply: code 22, followed by " to " and the target host. Both
		// applet branches build the same text.
		if(resp == null)
		{
			errorCode=22;
			if (applet != null)
				error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to" )+" "+targetHost;
			else
				error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to" )+" "+targetHost;
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning : "+error, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }  
			return error;
		}		
		// Only a get response (-94) or a Report (-88) is examined further; any other command is
		// given code 22 like a missing reply, naming the sender.
		if(resp.getCommand()!=-94&&resp.getCommand()!=-88)
		{
			errorCode=22;
			if (applet != null)
				error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to" )+" "+resp.getRemoteHost();
			else
				error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to" )+" "+resp.getRemoteHost();
            if (logID != 0 && logFlag) { 
                switch(logType) { 
                case 2: 
                    loggerImpl.out(logStr+"Returning : "+error, 1); 
                    break; 
                case 3: 
                    et=System.currentTimeMillis(); 
                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                    break; 
                } 
            }  
			return error;
		}
		if(resp.getErrstat()!=0)
		{
	        // A nonzero error status starts the text with the command name and the sender: the
	        // remote host under an applet, the resolved address otherwise.
	        if (applet != null)
	        	error=getPDUCommand(resp.getCommand())+" "+SnmpUtils.getString("PDU received from " )+" "+resp.getRemoteHost();
	        else
	        	error=getPDUCommand(resp.getCommand())+" "+SnmpUtils.getString("PDU received from " )+" "+resp.getAddress().getHostAddress();
		// When ErrorMessages holds a user-defined text for this status, the user fields take it,
		// and errorCode becomes -2 with a fixed message.
		if (ErrorMessages.getUserErrorString(resp.getErrstat()) != null){
		    userError = ErrorMessages.getUserErrorString(resp.getErrstat());
		    userErrorCode = resp.getErrstat();
		    errorCode = -2;
		    error = "User defined error occurred"; 
		}
		}
		// Version 0 is handled in the else branch below; versions 1 and 3 are handled here, and
		// any other version gives code 20.
		if(resp.getVersion()!=0)
		{ 
			if(resp.getVersion()==1 || resp.getVersion() == 3)
			{
				// The status becomes errorCode and the error index is appended; a user-defined
				// status again replaces this with code -2.
				if(resp.getErrstat()!=0)
				{
					errorCode=resp.getErrstat();
					error=error+"\n"+SnmpUtils.getString("Error Indication in response:" )+" "+ErrorMessages.getErrorString(errorCode)+"\n"+SnmpUtils.getString("Errindex:" )+" "+resp.getErrindex();
			if (ErrorMessages.getUserErrorString(errorCode) != null){
			    userError = ErrorMessages.getUserErrorString(errorCode);
			    userErrorCode = errorCode;
			    errorCode = -2;
			    error = "User defined error occurred"; 
			}
				    if (logID != 0 && logFlag) { 
				        switch(logType) { 
				        case 2: 
				            loggerImpl.out(logStr+"Returning : "+error, 1); 
				            break; 
				        case 3: 
				            et=System.currentTimeMillis(); 
				            loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
				            break; 
				        } 
				    }  
					return error;
				}
				// With status 0, the bindings are checked in order, and the first one with a
				// nonzero error index sets errorCode to that index, with its tag string in the
				// message. Indexes 0, 5 and 2 give code 5, and later bindings are not checked.
				for(Enumeration enumeration = resp.getVariableBindings().elements();enumeration.hasMoreElements();)
				{
					SnmpVarBind temp = (SnmpVarBind)enumeration.nextElement();
				    int er=0;
				    if((er = temp.getErrindex()) != 0)
				    {
	                    if (applet != null)
	                    	error=getPDUCommand(resp.getCommand())+" "+SnmpUtils.getString("PDU received from " )+" "+resp.getRemoteHost();
				        else
					        error=getPDUCommand(resp.getCommand())+" "+SnmpUtils.getString("PDU received from " )+" "+resp.getAddress().getHostAddress();
                        errorCode=er;
						error=error+"\n"+SnmpUtils.getString("Error Indication in response: " )+" "+ErrorMessages.getErrorString(errorCode)+"\n"+temp.toTagString();
			            if (logID != 0 && logFlag) { 
			                switch(logType) { 
			                case 2: 
			                    loggerImpl.out(logStr+"Returning : "+error, 1); 
			                    break; 
			                case 3: 
			                    et=System.currentTimeMillis(); 
			                    loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
			                    break; 
			                } 
			            }  
						return error;
				    }
				}
			}
			else
			{
				// Versions other than 0, 1 and 3 are reported as code 20 whatever the PDU holds.
				errorCode=20;
				error=ErrorMessages.getErrorString(errorCode);
			    if (logID != 0 && logFlag) { 
			        switch(logType) { 
			        case 2: 
			            loggerImpl.out(logStr+"Returning : "+error, 1); 
			            break; 
			        case 3: 
			            et=System.currentTimeMillis(); 
			            loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
			            break; 
			        } 
			    }  
				return error;
			}
		}
		else
		{     
			// Version 0 has only the status check; a zero status leads to the null result.
			if(resp.getErrstat()!=0)
			{
				errorCode=resp.getErrstat();
				error=error+"\n"+SnmpUtils.getString("Error Indication in response:" )+" "+ErrorMessages.getErrorString(errorCode)+"\n"+SnmpUtils.getString("Errindex:" )+" "+resp.getErrindex(); 
	if (ErrorMessages.getUserErrorString(errorCode) != null){
	    userError = ErrorMessages.getUserErrorString(errorCode);
	    userErrorCode = errorCode;
	    errorCode = -2;
	    error = "User defined error occurred"; 
	}
                if (logID != 0 && logFlag) { 
                    switch(logType) { 
                    case 2: 
                        loggerImpl.out(logStr+"Returning : "+error, 1); 
                        break; 
                    case 3: 
                        et=System.currentTimeMillis(); 
                        loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                        break; 
                    } 
                }  
				return error;
			}
		}
                if (logID != 0 && logFlag) { 
                    switch(logType) { 
                    case 2: 
                        loggerImpl.out(logStr+"Returning null", 1); 
                        break; 
                    case 3: 
                        et=System.currentTimeMillis(); 
                        loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                        break; 
                    } 
                }  
		// Reached when no check found an error; errorCode is left as it was, and only error was
		// reset.
		return null;
	}

	/**
	 * Open requests keyed by the decimal request id, each holding a copy of the sent PDU;
	 * sendSNMPRequest fills it and callback removes entries.
	 */
	Hashtable requests = new Hashtable();
	/**
	 * Read only through isSerialize; no method in this class changes it.
	 */
	public boolean serialize=false;
	/**
	 * Per-request ResultListeners keyed by Integer request id; addRequest creates the table on
	 * first use, and genEvent and genTimeoutEvent read and clear its entries.
	 */
	Hashtable destinations=null;
	
 /**
 * Applies the agent settings passed in the event.
 */
	
public void vetoableChange(PropertyChangeEvent e)
{
        // The old value must be a String naming the action and the new value a Hashtable of String
        // settings; other event shapes fail with a ClassCastException.
        String name=(String)e.getOldValue();
        Hashtable h=(Hashtable)e.getNewValue();
        // For "OLD INSTANCE", an empty string or -999 marks a setting to leave unchanged; every
        // other value goes through its setter, which fires its own property event.
        if(name.equals("OLD INSTANCE"))
        {
            String host=(String)h.get("HOST");
            if(!host.equals(""))
        	    this.setTargetHost(host);
            // Integer.parseInt throws NumberFormatException for a numeric entry that is not a
            // number, and the settings after it are then not applied.
            int port=Integer.parseInt((String)h.get("PORT"));
            if(port!=-999)
                this.setTargetPort(port);
            int retries=Integer.parseInt((String)h.get("RETRIES"));
            if(retries!=-999)
                this.setRetries(retries);
            int timeout=Integer.parseInt((String)h.get("TIMEOUT"));
            if(timeout!=-999)
                this.setTimeout(timeout);
            int version=Integer.parseInt((String)h.get("VERSION"));
            if(version!=-999)
                this.setSnmpVersion(version);
            // VERSION is parsed again here, so the version 3 block depends only on that entry
            // being exactly 3.
            int ver=Integer.parseInt((String)h.get("VERSION"));
            if(ver==3)
            {
            	String principal = (String)h.get("USERNAME");
        		if(!principal.equals(""))
        			this.setPrincipal(principal); 
            	int ap=Integer.parseInt((String)h.get("AUTHPROT"));
            	if(ap!=-999)
                	this.setAuthProtocol(ap);
            	String ap_passwd = (String)h.get("AUTHPASS");
            	if(!ap_passwd.equals(""))
            		this.setAuthPassword(ap_passwd);
            	String priv_passwd = (String)h.get("PRIVPASS");
            	if(!priv_passwd.equals(""))
                	this.setPrivPassword(priv_passwd);
            	// create_v3_tables is called last, after the user name, protocol and passwords
            	// have been applied.
            	this.create_v3_tables();
            }
        }
        else if(name.startsWith("SELECT INSTANCE"))
        {
            // For names starting with "SELECT INSTANCE" the version is set without checks. For
            // version 3 each entry is applied with no -999 or empty-string tests; for other
            // versions nothing else changes. Any other action name is ignored.
            this.setSnmpVersion(Integer.parseInt((String)h.get("VERSION")));
            if(getSnmpVersion()==3)
            {
                this.setTargetHost((String)h.get("HOST"));
                this.setTargetPort(Integer.parseInt((String)h.get("PORT")));
                this.setPrincipal((String)h.get("USERNAME"));
                this.setAuthProtocol(Integer.parseInt((String)h.get("AUTHPROT")));
                this.setAuthPassword((String)h.get("AUTHPASS"));
                this.setPrivPassword((String)h.get("PRIVPASS"));
				this.create_v3_tables();
            }
        }
}
    /**
     * Turns a command byte into English text for getErrorResultString's messages; any byte not
     * listed gives "Unknown".
     */
    private String getPDUCommand(byte command) {
			String com = "";
			switch(command) {
			case -96:
				  com = "Get Request"; //No i18n
				  break;
			case -95:
				  com = "GetNext Request"; //No i18n
				  break;
			case -94:
				  com = "Get Response"; //No i18n
				  break;
			case -93:
				  com = "Set Request"; //No i18n
				  break;
			case -92:
				  com = "v1 Trap Request"; //No i18n
				  break;
			case -91:
				  com = "GetBulk Request"; //No i18n
				  break;
			case -90:
				  com = "Inform Request"; //No i18n
				  break;
			case -89:
				  com = "v2 Trap Request"; //No i18n
			          break;
		        case -88:
		                  com = "Report"; //No i18n
		                  break;
			default:
				  com = "Unknown"; //No i18n
				  break;
			}
			return com;
		}

	public void setParams(String host,String port,String community,String mibModules,String oid)
	{
		String logStr = null;
        long st=0L,et=0L;
		if (logID != 0 && logFlag) { 
            logStr=logString+"setParams(String, String, String, String, String) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                String str1 = logStr+"Host : " + host + " Port : " + port + " Mib : " + mibModules;
                loggerImpl.out(str1+"OID : "+ oid, 1); 
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        // Settings apply in this order, and MIBs load before the OID is set, so setObjectID can
        // resolve a name from a module loaded in the same call. A null argument leaves that
        // setting alone.
        if(host!=null)
            this.setTargetHost(host);
        // A port that is not a number throws NumberFormatException, so community, MIBs and OID are
        // then not applied.
        if(port!=null)
            this.setTargetPort(Integer.parseInt(port));
        if(community!=null)
            this.setCommunity(community);
        if(mibModules!=null)
            this.setMibModules(mibModules);
        if(oid!=null)
            this.setObjectID(oid);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1);  
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
	}

	public void setParams(String host,String port,String community,String mibModules,String[]oids)
	{
		String logStr = null;
        long st=0L,et=0L;
        if (logID != 0 && logFlag) { 
            logStr=logString+"setParams(String, String, String, String, String[]) : "; 
            logType = loggerImpl.getLoggingType(); 
            switch(logType) { 
            case 2: 
                String str1 = logStr+"Host : " + host + " Port : " + port + " Mib : " + mibModules;
                if(oids!=null && oids.length>0) {
                    StringBuffer s2 = new StringBuffer(oids[0]);
                    for (int i=0; i <oids.length; i++){
                        s2.append(" ").append(oids[i]);
                    }
                    loggerImpl.out(str1+"OIDs : "+ s2.toString(), 1);
                } else {
                    loggerImpl.out(str1, 1);
                }
                break; 
            case 3: 
                st=System.currentTimeMillis(); 
                break; 
            } 
        }
        if(host!=null)
            this.setTargetHost(host);
        if(port!=null)
            this.setTargetPort(Integer.parseInt(port));
        if(community!=null)
            this.setCommunity(community);
        if(mibModules!=null)
            this.setMibModules(mibModules);
        // The list version replaces the whole OID list through setObjectIDList, which fires no
        // property event.
        if(oids!=null)
            this.setObjectIDList(oids);
        if (logID != 0 && logFlag) { 
            switch(logType) { 
            case 2: 
                loggerImpl.out(logStr+"Returning", 1); 
                break; 
            case 3: 
                et=System.currentTimeMillis(); 
                loggerImpl.out(logStr+"Total time taken : "+(et-st)+" ms ", 1); 
                break; 
            } 
        }
	}

    public void addLogClient(LogInterface logInterface) {
        // This overload only stores the id; the logger setup and logString are done only by the
        // LoggerProperties overload.
        logID = LogManager.addLogClient(logInterface);
    }
    
    public void addLogClient(LoggerProperties lProps) throws LogException{
        // The id is stored first, then assignLogger sets up the logger, and the prefix is built
        // from printStr.
        logID = LogManager.addLogClient(lProps);
        assignLogger(lProps);
        logString = printStr + " SnmpRequestServer : ";

    }
    
    public void  removeLogClient(){
        // Resetting logID to 0 turns off every logging block and sends debugPrint output to
        // standard error.
        LogManager.removeLogClient(logID);
        logID = 0;
    }
    
    /**
     * @param b Sets whether broadcast is enabled.
     **/

    public void setBroadCastEnable(boolean b) {
        // Only stored here; callback checks each request PDU's own broadcast flag rather than this
        // field.
        broadCast = b;
    }
    
    /**
     * returns the status of broadCast attribute.
     * @return broadCast.
     **/

    public boolean isBroadCastEnabled() {
        return broadCast;
    }
    
    /**
    * Release all the resources acquired and removes the log client.
    */
    public void releaseResources(){
    	// SnmpServer releases its resources first; the log client is removed only when one is
    	// registered.
    	super.releaseResources();
        if(logID != 0)
            removeLogClient();    
    }

}
