package com.adventnet.snmp.beans;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;

/**
 * This class encapsulates two basic use cases for SNMP protocol.
 * <br><ul>
 * <li>A set of SnmpVarBind can be asked to be fetched from a &lt;<i>Host</i>,<i>Port</i>&gt;</li>
 * <li> A set of SnmpVarBind can be asked to be set on a &lt;<i>Host</i>,<i>Port</i>&gt;</li>
 * </ul>
 *
 * A SnmpVarBind contains an <i>OID</i> and a <i>Value</i>.
 */
public class SnmpTarget extends SnmpServer implements VetoableChangeListener, CustomizerTemplate 
{

    /**
     * While this is null, string concatenation writes the text "null" in front of every method
     * name in the log.
     */
    private String logString = null;
    /**
     * Sends a GETNEXT request for the OIDs in oidList and returns the
     * variable bindings of the response. oidList and varList are replaced
     * by the OIDs and values of the response.
     * Returns null if no OID is set or no response is received.
     */
    public SnmpVarBind [] snmpGetNextVariableBindings()
    {
    	String method = logString+"snmpGetNextVariableBindings() : ";
		// Each call resets userError, so it reflects only the latest request.
		userError = "No Error";
		// requestTime is set only for logging type 3, and the elapsed time is printed only in that
		// case. A zero start is therefore never reported.
		long requestTime = 0, responseTime = 0;
    	// Logging needs both a non-zero clientID and logFlag. logType is refreshed from the logger
    	// only here, at the start of each call.
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			// logging type 2 logs the values, 3 logs the time taken
			switch(logType)
			{
				case 2 : 
						if(oidList != null)
						{
							StringBuffer objValues = new StringBuffer(oidList[0].toString());
							for(int i=1;i<oidList.length;i++)
							{
								objValues.append(oidList[i].toString());
							}
							loggerImpl.out(method+ " OIDs : "+objValues.toString(),1);
						}
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		// The log above runs before this check. For an empty or missing list, the method sets
		// error 21 and returns null without sending anything.
		if(oidList == null || oidList.length <=0)
		{
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}

    	SnmpVarBind [] vars = null;
		SnmpPDU respPDU = null;
		
		
		   // GETNEXT request
		   respPDU = getSNMPResponse((byte) -95);
			
			
			
			if(respPDU == null)
			{
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2: 
								loggerImpl.out(method+"Returning null : No response received",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return null;
			}
			// The result length follows the number of bindings in the response.
			int num = respPDU.getVariableBindings().size();
			vars = new SnmpVarBind[num];
			// The request fields are overwritten with the response's OIDs and values, so the OIDs
			// the caller set are lost after a successful call. The arrays take the response's
			// size, which may differ from the request's.
			oidList = new SnmpOID[num];
			varList = new SnmpVar[num];
			int count = 0;
			for(Enumeration e = respPDU.getVariableBindings().elements();e.hasMoreElements();)
			{
				vars[count] = (SnmpVarBind)e.nextElement();
				oidList[count] = vars[count].getObjectID();
				varList[count] = vars[count].getVariable();
				count++;
			}

			
			// The event is raised only after oidList and varList hold this response.
			genEvent(respPDU);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							StringBuffer objValues = new StringBuffer(vars[0].toString());
							for(int i=1;i<vars.length;i++)
								objValues.append(" ").append(vars[i].toString());
							loggerImpl.out(method+"Returning : "+objValues.toString(),1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return vars;
    }
	/**
	Returns the values of the response to a <i>GetNext</i> request
	for the given OIDs.
	Returns null if no OID is given or no response is received.
    */
    public SnmpVar[] snmpGetNextList(SnmpOID[] oids)
	{
		// Unlike snmpGetNextVariableBindings, this method assigns neither oidList nor varList. The
		// OIDs go to the request directly.
		String method = logString+"snmpGetNextList(SnmpOID[]) : ";
		// Each call resets userError, so it reflects only the latest request.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
		if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						if(oids != null)
						{
							StringBuffer objValues = new StringBuffer(oids[0].toString());
							for(int i=1;i<oids.length;i++)
							{
								objValues.append(oids[i].toString());
							}
							loggerImpl.out(method+" OIDs : "+objValues.toString(),1);
						}
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		SnmpPDU pdu = null;
		SnmpVarBind [] vars = null;
		SnmpVar [] retVar = null;
		// With no OIDs there is no request. The method sets error 21 and returns null.
		if(oids == null || oids.length <= 0)
		{
			errorCode = 21;
	        error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		
		
		// GETNEXT request
		pdu = getSNMPResponse(oids,null,(byte) -95);
		

		if(pdu == null)
		{
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : No response received",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		// Both arrays take the response's size, not the length of oids.
		retVar = new SnmpVar[pdu.getVariableBindings().size()];
		vars = new SnmpVarBind[retVar.length];
		int count = 0;
		for(Enumeration e = pdu.getVariableBindings().elements();e.hasMoreElements();)
		{
			vars[count] = (SnmpVarBind)e.nextElement();
			// Null bindings stay as null entries, so index i of the result matches binding i of
			// the response.
			if(vars[count] == null)
				retVar[count] = null;
			else		
				retVar[count] = vars[count].getVariable();
			count++;
		}
		
		
		genEvent(pdu);
		if(clientID != 0 && logFlag)
		{
			switch(logType)
			{
				case 2: 
						StringBuffer objValues = new StringBuffer(retVar[0].toString());
						for(int i=1;i<retVar.length;i++)
							objValues.append(" ").append(retVar[i].toString());
						loggerImpl.out(method+"Returning : "+objValues.toString(),1);
						break;
				case 3 : 
						responseTime = System.currentTimeMillis();
						loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
						break;
			}
		}
		return retVar;
	}

    /**
     * Sets the first OID to the given value, which is converted
     * with the syntax of the OID's MIB node.
     * Returns the value from the response, or null if no response is received.
     */
    public String snmpSet(String value) throws DataException
    {
    	String method = logString+"snmpSet(String) : ";
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+" Value : "+value,1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
    	// Only the first OID is used. Its MIB node supplies the syntax for converting the string
    	// value.
    	if(oidList != null && oidList[0] != null)
    	{
			SnmpVar var;
			MibNode node = mibOps.getMibNode(oidList[0]); 
	    	if(node == null)
			{
				// Code 30 is used when the OID has no MIB node.
				errorCode = 30;
        		error = ErrorMessages.getErrorString(errorCode);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 

								loggerImpl.out(method+"Throwing DataException : MibNode unavailable",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID."));
			}
			// A node without a syntax is not a leaf, so no variable can be built for it.
			if(node.getSyntax() == null)
			{
				errorCode = 31;
				error = ErrorMessages.getErrorString(errorCode);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 
								loggerImpl.out(method+"Throwing DataException : OID not a leaf node",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				throw new DataException(SnmpUtils.getString("Error : OID not a leaf node "));	
			}
			else
			{
				
				try
				{
					// A value the syntax cannot parse raises SnmpException. The SnmpException from
					// this conversion or from the calls below is reported as error 32 and rethrown
					// as DataException.
					var = node.getSyntax().createVariable(value);
					var = checkSetValue(var);
					var = snmpSetVariable(var);
					// A null result means no response was received. Control then falls through to
					// the null return below the try block.
					if(var != null)
					{
						String retValue = mibOps.toString(var,oidList[0]);
						if(clientID != 0 && logFlag)
						{
							switch(logType)
							{
								case 2 : 
									
										loggerImpl.out(method+"Returning : "+retValue,1);
										break;
								case 3 : 
										responseTime = System.currentTimeMillis();
										loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
										break;
							}
						}
						return retValue;
					}	
				}
				catch(SnmpException ex)
				{
					// Code 32 covers any failure to build or send the variable.
					errorCode = 32;
			        error = ErrorMessages.getErrorString(errorCode);
					if(clientID != 0 && logFlag)
					{
						switch(logType)
						{
							case 2: 
									loggerImpl.out(method+"Throwing Exception : Error creating variable",1);
									break;
							case 3 : 
									responseTime = System.currentTimeMillis();
									loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
									break;
						}
					}
					throw new DataException(SnmpUtils.getString("Error : Creating variable."));
				}
			}
			
			// This is reached only when snmpSetVariable returned null.
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : No response received",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
    	}
    	else
    	{
			// When no OID is set, snmpSet throws DataException, while snmpSetVariable returns null
			// for the same case.
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Throwing DataException : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified"));
    	}
    }

    /**
     * A variant of the snmpSet(String value) API.
     * This API allows the caller to specify the
     * type of the object to be sent to the remote device.
     */
    public String snmpSet(String value, byte type) throws DataException
    {
    	String method = logString+"snmpSet(String, byte) : ";
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+"Value : "+value+" Type : "+type,1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
        try
        {
            // The type comes from the caller and no MIB node is consulted. checkSetValue is still
            // applied inside snmpSetVariable.
            SnmpVar var = SnmpVar.createVariable(value,type);
            var = snmpSetVariable(var);
			if(var != null)
			{
				// A non-null var means snmpSetVariable found oidList non-empty, so oidList[0]
				// exists here.
				String retValue = mibOps.toString(var,oidList[0]);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 

								loggerImpl.out(method+"Returning : "+retValue,1);
								break;

						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return retValue;
			}
        }
		catch(SnmpException ex)
		{
			errorCode = 32;
			error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Throwing DataException : Errror in creating variable",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			throw new DataException(SnmpUtils.getString("Error : Creating variable."));
		}

		
		if(clientID != 0 && logFlag)
		{
			switch(logType)
			{
				case 2: 
						loggerImpl.out(method+"Returning null : No response received",1);	
						break;
				case 3 : 
						responseTime = System.currentTimeMillis();
						loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);	
						break;
			}
		}
		return null;
    }

    /**
     * A variant of the snmpSet API.
     * This API allows the caller to specify the
     * variable type of the varable to be sent to the remote agent.
     */
    public SnmpVar snmpSetVariable(SnmpVar var) throws DataException
    {
    	String method = logString+"snmpSetVariable(SnmpVar) : ";
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+var.toString(),1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		// The method sets error 21 and returns null instead of throwing. Callers that convert a
		// null result into "no response" also see this case as null.
		if(oidList == null || oidList.length <= 0)
		{
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		
            if(varList == null || varList.length == 0)
            {
                // A missing or empty varList gets a one-slot array so that varList[0] can be
                // assigned below.
                varList = new SnmpVar[1];
            }
            
            var = checkSetValue(var);
            // Only the first slot is written, so a SET carries this value for the first OID. Any
            // further entries already in varList stay as they were.
            varList[0] = var;
            // SET request
            SnmpPDU pdu = getSNMPResponse((byte) -93);
            if(pdu == null)
			{
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2: 
								loggerImpl.out(method+"Returning null : No response received",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return null;
			}
            // Only the first binding of the response is read, matching the single value written to
            // varList[0].
            SnmpVarBind varBind = pdu.getVariableBinding(0);
            
			
			genEvent(pdu);
            SnmpVar varOut = varBind.getVariable();
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning : "+varOut.toString(),1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
				return varOut;
    }


}
