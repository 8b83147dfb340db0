package com.adventnet.snmp.beans;

import com.adventnet.afp.log.LogException;
import com.adventnet.afp.log.LoggerProperties;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.LogInterface;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/** Create a SnmpTarget
 */

public class SnmpTarget extends SnmpServer
						implements VetoableChangeListener, CustomizerTemplate
{
	/**
	 * Stays null until addLogClient(LoggerProperties) sets it, so until then every log prefix
	 * built from it starts with the text "null".
	 */
	private String logString = null;

	public String[][]	snmpGetBulkList()
	{
		String methodStr = logString + "snmpGetBulkList() : ";
		long st = 0;
		long en = 0;
        // Logging runs only with a registered client and logFlag set. Type 2 logs messages and
        // type 3 logs elapsed time; the type is re-read on each call.
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }

		SnmpVarBind [][] tmp = snmpGetBulkVariableBindings ();
		
		if (tmp == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

		// Each row is replaced below with one sized to its own binding row, so tmp[0].length only
		// sizes rows that stay untouched.
		String [][] result = new String [tmp.length][tmp[0].length];

		for (int stmp = 0; stmp < tmp.length; stmp++)
		{
			if (tmp[stmp] != null)
			{
				result[stmp] = new String [tmp[stmp].length];

				for (int iTmp = 0; iTmp < tmp[stmp].length; iTmp++)
				{
					if (tmp[stmp][iTmp] == null)
					{
						// Non-repeater rows hold a single binding in slot 0 and nulls after it, so
						// those empty slots become " " here.
						result[stmp][iTmp] = new String (" ");
					}
					else
					{
						// Both the value and its OID are passed so mibOps can format the value
						// against that object.
						result[stmp][iTmp] = mibOps.toString
									(tmp[stmp][iTmp].getVariable(),
									 tmp[stmp][iTmp].getObjectID());
                    }
                }
            }
        }
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : StringBuffer tmpBuff = new StringBuffer();
								  for (int stmp = 0; stmp < result.length; stmp++)
								  {
									  for (int iTmp = 0; iTmp < result[0].length; iTmp++)
									  {
										  tmpBuff.append(result[stmp][iTmp].toString()).append(" ");
									  }
								  }
								  loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								  break;
			    case 3  :en = System.currentTimeMillis();
								  loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								  break;
			    default : break;
		    }
		}

		return result;
	}

	public SnmpVar[][] snmpGetBulkVariables()
	{
		String methodStr = logString + "snmpGetBulkVariables() : ";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		SnmpVarBind [][] tmp = snmpGetBulkVariableBindings ();
		
		if(tmp == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

		SnmpVar [][] result = new SnmpVar [tmp.length][tmp[0].length];

		for (int stmp = 0; stmp < tmp.length; stmp++)
		{
			if (tmp[stmp] != null)
			{
				result[stmp] = new SnmpVar [tmp[stmp].length];
				for (int iTmp = 0; iTmp < tmp[stmp].length; iTmp++)
				{
					if (tmp[stmp][iTmp] == null)
					{
						// Empty slots stay null rather than being padded, unlike snmpGetBulkList.
						result[stmp][iTmp] = null;
					}
					else
					{
						result[stmp][iTmp] = tmp[stmp][iTmp].getVariable();
					}
				}
			}
		}
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : StringBuffer tmpBuff = new StringBuffer();
								  for (int stmp = 0; stmp < result.length; stmp++)
								  {
									  for (int iTmp = 0; iTmp < result[0].length; iTmp++)
									  {
										  tmpBuff.append(result[stmp][iTmp].toString()).append(" ");
									  }
								  }
								  loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								  break;
			    case 3  :en = System.currentTimeMillis();
								  loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								  break;
			    default : break;
		    }
        }
		return result;
	}

    public SnmpVarBind[][] snmpGetBulkVariableBindings()
	{
		String methodStr = logString + "snmpGetBulkVariableBindings() : ";
		// Reset on every call so that a message left by an earlier request is not reported.
		userError = "No Error";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		
		// The non-repeater count is clamped to the list size before it is used in the sizing
		// below. This changes the bean's setting for later calls too.
		if((oidList != null) && (oidList.length < this.nonRepeaters))
			this.nonRepeaters = oidList.length;

		if(oidList == null || oidList.length <= 0)
		{
            // An empty or missing OID list yields error 21 and null, and no request is sent.
            errorCode = 21;
			this.error= ErrorMessages.getErrorString(errorCode);
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : OID not specified", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

        SnmpPDU incomingPdu = getSNMPResponse((byte) -91);

		if(incomingPdu == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}
        else if(incomingPdu.getVariableBindings().size() <= 0)
        {
            // A response with no bindings gives error 24 rather than an empty array.
            errorCode = 24;
            this.error= ErrorMessages.getErrorString(errorCode);
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : Empty varbind", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
            return null;
        }
        
        Vector incomingVarBinds = incomingPdu.getVariableBindings();
		// Listeners receive the response before it is split into rows.
		genEvent(incomingPdu);

        	// maxRepetitions below is the ceiling of bindsLeft / repeaters. With 2 non-repeaters,
        	// 5 OIDs and 12 bindings, 10 are left over 3 repeaters, giving 4 repetitions.
        	int totalBindsLeft = incomingVarBinds.size()-this.nonRepeaters;
		int totalRepeaters = oidList.length - this.nonRepeaters;		
		int maxRepetitions =0;
		int i,j;
		int varCount = 0; 

		// number of repetitions returned for each repeating OID
		while(totalRepeaters*maxRepetitions < totalBindsLeft) 
			maxRepetitions++;

        SnmpVarBind [][] tmp = new SnmpVarBind[oidList.length][];
        for (j = 0; j < this.nonRepeaters; j++)
        {
			// A non-repeater gets one binding but a row of maxRepetitions slots, or at least 1 so
			// that slot 0 exists.
			tmp[j] = new SnmpVarBind [maxRepetitions!=0?maxRepetitions:1];
            tmp[j][0] = (SnmpVarBind) incomingVarBinds.elementAt(varCount++);
			// The list is overwritten with the returned OID, so the next call asks from where this
			// one stopped.
			oidList[j] = tmp[j][0].getObjectID();
        }

		for (j = this.nonRepeaters; j<oidList.length; j++)
			tmp[j] = new SnmpVarBind[maxRepetitions];

		
		// The response is read repetition by repetition. Each repetition holds one binding for
		// every repeating OID, in list order.
		for(i = 0; i<maxRepetitions; i++)
        {
            for (j = this.nonRepeaters; j < oidList.length; j++) 
            {
				// When the response runs short, the partly filled array is returned at once. Its
				// remaining slots are null, the list is not advanced and nothing is logged.
				if(varCount >= incomingVarBinds.size()) return tmp;

                tmp[j][i] = (SnmpVarBind) incomingVarBinds.elementAt(varCount++);
            }
        }

		// continue the next bulk request from the last OID received
		if(maxRepetitions > 0)
			for (j = this.nonRepeaters; j<oidList.length; j++)
				oidList[j] = tmp[j][maxRepetitions-1].getObjectID();

		if(clientID != 0 && logFlag)
        {
			switch(this.logType)
			{
				case 2  : StringBuffer tmpBuff = new StringBuffer();
								for (int stmp = 0; stmp < tmp.length; stmp++)
								{
									for (int iTmp = 0; iTmp < tmp[0].length; iTmp++)
									{
										tmpBuff.append(tmp[stmp][iTmp].toString()).append(" ");
									}
								}
								loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								break;
				case 3  :en = System.currentTimeMillis();
								loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								break;
				default : break;
			}
        }
		return tmp;
	}

	/**
	 *	Checks whether the second object identifier is in the sub tree of the
     *		 first one
	 *	@param curr	the root of the sub tree
	 *	@param sub	the object identifier to check
	 *	@return		true if sub is present in the sub tree of curr, false
     *		 otherwise.
	 */
	public static boolean isInSubTree (SnmpOID curr, SnmpOID sub)
	{
		// The first argument is the root. The result is true only when every arc of curr begins
		// sub.
		return isInSubTree (curr.toIntArray(), sub);
	}

	//check if curr is in the subtree sub
	static boolean isInSubTree(int [] sub, SnmpOID curr)
	{
		int [] currInt = curr.toIntArray ();
		if(currInt == null)
			return false;
		else if(currInt.length < sub.length)
			return false;
		else
		{
			for (int i = 0; i < sub.length; i++)
			{
				if (currInt[i] != sub[i])
					return false;
			}
		}
		return true;
	}

	/**
	 *	USM Specific
     *		Gets the securityLevel that TARGET is associated with.
	 *	@return			   Security Level
	 *	NoAuthNoPriv - 0
	 *	AuthNoPriv   - 1
	 *	AuthPriv     - 3
	 */
	public String getSecurityLevel()
	{
		return new String(Byte.toString(this.securityLevel));
	}

	/**
	 *	USM Specific
     *		Sets the securityLevel that TARGET is associated with.
	 *	@param secLevel     Security Level
	 *	NoAuthNoPriv - 0
	 *	AuthNoPriv   - 1
	 *	AuthPriv     - 3
     *
	 */
	public void setSecurityLevel(byte secLevel)
	{
		// Only 0, 1 and 3 are accepted. Any other value logs an error and leaves the current level
		// as it was.
		if(secLevel < 0) {
			logErrorMessage(SnmpUtils.getString("Error : Security Level cannot be negative"));
			return;
		}
		else if(secLevel==2 || secLevel > 3) {
			logErrorMessage(SnmpUtils.getString("Error : No such Security Level"));
			return;
		}
		this.securityLevel = secLevel;
	}

	/**
	 *	Used to return whether a session created for this
     *		request should be serialized or not.
     *	The default value is true.
	 *	@return			   serialize
	 */
	public boolean isSerialize()
	{
		return this.serialize;
	}

	/**
	 *	called when a property of the bean is changed.
     *	@param	ev	the PropertyChangeEvent describing the change
     */
	public void vetoableChange(PropertyChangeEvent ev)
	{
		// The old value carries a command string and the new value a table of string fields. A
		// missing or non-numeric numeric field throws NumberFormatException.
		String prop = (String)ev.getOldValue();
		Hashtable details = (Hashtable)ev.getNewValue();
		if(prop.equals("OLD INSTANCE"))
		{
			String t_host = (String)details.get("HOST");
			// In this branch an empty string or -999 means leave that property unchanged.
			if(!t_host.equals(""))
				setTargetHost(t_host);
			
			int t_port = Integer.parseInt( (String)details.get("PORT") );
			if(t_port != -999)
				setTargetPort(t_port);
			
			int t_retries = Integer.parseInt( (String)details.get("RETRIES"));
			if(t_retries != -999)
				setRetries(t_retries);
			
			int t_timeout = Integer.parseInt( (String)details.get("TIMEOUT"));
			if(t_timeout != -999)
				setTimeout(t_timeout);
			
			int t_version = Integer.parseInt( (String)details.get("VERSION"));
			if(t_version != -999)
				setSnmpVersion(t_version);
			
			// The version 3 check uses the value from the table, not the current bean version.
			if(Integer.parseInt( (String)details.get("VERSION")) == 3)
			{
				String name = (String)details.get("USERNAME");
			if(!name.equals(""))
				setPrincipal(name);
			
			int authProt = Integer.parseInt( (String)details.get("AUTHPROT"));
			if(authProt != -999)
				setAuthProtocol(authProt);
			
			String authPass = (String)details.get("AUTHPASS");
			if(!authPass.equals(""))
				setAuthPassword(authPass);
			
			String privPass = (String)details.get("PRIVPASS");
			if(!privPass.equals(""))
				setPrivPassword(privPass);			
			
			// The v3 tables are built only after the principal and passwords have been applied.
			create_v3_tables();
			}
		}
		else if(prop.startsWith("SELECT INSTANCE"))
		{
			// The version is set first because the fields below are applied only when it is 3.
			// They are then applied unconditionally, empty values included.
			setSnmpVersion ( Integer.parseInt( (String)details.get("VERSION")) );
			if(getSnmpVersion() == 3)
			{
				setTargetHost ( (String)details.get("HOST") );
				setTargetPort( Integer.parseInt( (String)details.get("PORT")) );
				setPrincipal( (String)details.get("USERNAME") );
				setAuthProtocol(Integer.parseInt( (String)details.get("AUTHPROT")) );
				setAuthPassword ( (String)details.get("AUTHPASS") );
				setPrivPassword ( (String)details.get("PRIVPASS") );
				create_v3_tables();
			}
		}
	}


	public boolean serialize = true;
	public void setMaxNumRows(int maxNum)
	{
		MAX_NUM_ROWS=maxNum;
	}

	/**
	 *	used to get the max number of rows to be returned in a tabular request
	 *	@return			   MAX Num Rows
	 */
	public int getMaxNumRows()
	{
		return MAX_NUM_ROWS;
	}

	public void setParams(String ipAddr,String port,String cm,String mib,String oid)
	{
		if(ipAddr != null)	setTargetHost(ipAddr);
		// A null argument leaves that property as it is. The port must parse as an int.
		if(port != null)	setTargetPort(Integer.parseInt(port));
		if(cm != null)	setCommunity(cm);
		if(mib != null)	setMibModules(mib);
		if(oid != null)	setObjectID(oid);
	}

	public void setParams(String ipAddr,String port,String cm,String mib,String oid[])
	{
		if(ipAddr != null)	setTargetHost(ipAddr);
		if(port != null)	setTargetPort(Integer.parseInt(port));
		if(cm != null)	setCommunity(cm);
		if(mib != null)	setMibModules(mib);
		if(oid != null)	setObjectIDList(oid);
	}

	public void addLogClient(LogInterface loggerClass)
	{
		this.clientID = LogManager.addLogClient(loggerClass);
	}

	public void setClientID(int clientID)
	{
		this.clientID = clientID;
	}

	public void enableDebugForPDU(boolean value)
	{
		this.debugon = value;
	}

	public void removeLogClient()
	{
       		// Clearing clientID and logFlag makes every logging guard in this class skip.
       		LogManager.removeLogClient (this.clientID);
		this.loggerImpl = null;
        this.logFlag = false;
		this.clientID = 0;
	}
	
	public SnmpResultObject getCompleteResponse()
	{
		String methodStr = logString + "getCompleteResponse() : ";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr + "Varbinds_per_request : " + this.varbinds_per_request, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		// The array holds the result Vector at 0, the error Hashtable at 1 and the success code at
		// 2.
		Object[] result = getCompleteResponse(this.varbinds_per_request);
		if(result != null)
		{
			SnmpResultObject obj = new SnmpResultObject();
			obj.setResult((Vector)result[0]);
			obj.setErrorResult((Hashtable)result[1]);
			obj.setSuccessCode((Integer)result[2]);
            if(clientID != 0 && logFlag)
            {
		        switch(this.logType)
		        {
			        case 2  : loggerImpl.out(methodStr + "Returning", 1); break;
			        case 3  :
				            en = System.currentTimeMillis();
				            loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
				            break;
			        default : break;
		        }
            }
			return obj;
		}
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
			    case 3  :
				    en = System.currentTimeMillis();
				    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
				    break;
			    default : break;
		    }
        }
		return null;
	}

	public void addLogClient (LoggerProperties loggerProp) throws LogException
	{
		this.clientID = LogManager.addLogClient(loggerProp);
	    this.assignLogger(loggerProp);
		// The prefix is set only after assignLogger has returned without throwing.
		logString = printStr + " SnmpTarget : " ;
	}

    public void releaseResources()
    {
        super.releaseResources();
        // The client is deregistered only when one was registered, since clientID 0 means none.
        if(clientID != 0)
            removeLogClient();
    }

}
