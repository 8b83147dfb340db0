package com.adventnet.snmp.beans;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Vector;

public class SnmpTarget extends SnmpServer implements VetoableChangeListener , CustomizerTemplate 
{
	private String logString = null;
	
	public SnmpVarBind[] snmpSetVariableList ( SnmpVar[] var ) throws DataException
	{
		String logStr = logString + "snmpSet(String) : ";
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		// logType is read only when logging is on, and every later logging block uses the same
		// guard. Type 2 logs values and type 3 logs elapsed time. startTime is set only for type
		// 3, so only that type reports timing.
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					if ( var != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( var[0].toString() );
						for( int i=1;i<var.length;i++) {
							tempBuffer.append( var[i].toString()  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		// Every value is checked before anything is sent. One null entry, or one whose toValue()
		// is null, throws DataException and no request goes out.
		for( int x=0;x<var.length;x++)
		{
			var[x] = checkSetValue ( var[x] );
		}

		// This must be assigned before getSNMPResponse, which is given only the PDU type. The
		// checked array itself is stored, so the caller's array now holds the checked values.
		this.varList = var;

		// A missing or empty OID list returns null with errorCode 21 instead of throwing. Callers
		// must check both the return value and errorCode.
		if (this.oidList == null || this.oidList.length <=0)
		{
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
		                loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		// As a byte, -93 is 0xA3, the SNMP SetRequest PDU type. The values reach the request only
		// through varList, which is assigned just above.
		SnmpPDU pdu = getSNMPResponse ( (byte) -93 );
		if ( pdu == null ) {
			if ( clientID != 0 && logFlag  ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : No response received", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		Vector  	varbind=pdu.getVariableBindings();

		int len = varbind.size();
		if ( len <= 0 )
		{
			this.errorCode = 24;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : Empty varbind", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		SnmpVarBind varbindlist[] = new SnmpVarBind[len];
		SnmpVar response[] = new SnmpVar[len];

		int i = 0;

		// Bindings are copied in response order. Unlike snmpSetVariables, the OIDs are kept with
		// the values.
		for( Enumeration vbEnum=pdu.getVariableBindings().elements();vbEnum.hasMoreElements();)
		{
			varbindlist[i] = ( ( SnmpVarBind ) vbEnum.nextElement() );
			response[i] = varbindlist[i].getVariable();
			i++;
		}
		// The event fires only for a non-empty response. The null and empty-varbind paths above
		// return without calling genEvent.
		this.genEvent(pdu);
		if ( clientID != 0  && this.logFlag) {
			switch(logType){
				case 2:
					StringBuffer tempBuffer = new StringBuffer(response[0].toString() );
					for ( int j=1;j<response.length;j++)
						tempBuffer.append(" ").append( response[j].toString() );
					loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                   loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
		return varbindlist;
	}

	public String[] snmpSetList(String[] valuelist) throws DataException
	{
		String logStr = logString + "snmpSetList(String[]) : ";
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					if ( valuelist != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( valuelist[0] );
						for( int i=1;i<valuelist.length;i++) {
							tempBuffer.append( " " ).append( valuelist[i]  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		// A null value list throws DataException with errorCode 33. In contrast, a null OID list
		// returns null with errorCode 21.
		if (valuelist == null)
		{
			this.errorCode = 33;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Throwing DataException : Illegal Argument(s)", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			throw new DataException( SnmpUtils.getString( "Error : Illegal Argument(s)" ) );
		}

		SnmpVar varlist[] = new SnmpVar[valuelist.length];

		if ( this.oidList != null )
		{
			for( int i=0;i <  valuelist.length ;i++)
			{
				// valuelist[i] is paired with oidList[i] by position. Each string is converted
				// using the syntax of that OID's MIB node, so the OID must resolve to a leaf node
				// in the loaded MIBs.
				if ( this.oidList == null || this.oidList[i] == null )
				{
					this.errorCode = 21;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : OID not specified", 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : OID not specified" ) + this.oidList[i]  );
				}
				// A null node gives errorCode 30, a node without syntax (not a leaf) gives 31, and
				// a failed conversion gives 32. Each of these throws, so no request is sent for a
				// partly converted list.
				MibNode mnode = this.mibOps.getMibNode( this.oidList[i] );

				if ( mnode == null )
				{
					this.errorCode = 30;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : MIB node not available for OID : " + this.oidList[i], 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : MIB node unavailable for OID." ) + this.oidList[i]  );
				}

				if ( mnode.getSyntax() == null )
				{
					this.errorCode = 31;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : OID not a leaf node : " + this.oidList[i], 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : OID not a leaf node." ) + this.oidList[i]  );
				}
				try
				{
					varlist[i] = checkSetValue ( mnode.getSyntax().createVariable( valuelist[i] ) );
				}
				catch(SnmpException snmpe)
				{
					this.errorCode = 32;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : Error creating variable" , 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : Creating variable." ) );
				}
			}
		}
		else
		{
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}

		// snmpSetVariables checks the values again and performs the set. A null result means that
		// method has already set errorCode and error.
		SnmpVar responseList[] = snmpSetVariables ( varlist );
		if ( responseList != null ) {
			String response[] = new String[responseList.length];
			for ( int j=0;j<responseList.length;j++)
			{
				// Each response is formatted against the OID at the same position. Null entries
				// stay null in the returned array.
				if ( responseList[j] != null && responseList[j] != null )
					response[j] = mibOps.toString ( responseList[j] , this.oidList[j] );
			}
			if ( clientID != 0  && this.logFlag) {
				switch(logType){
					case 2:
						StringBuffer tempBuffer = new StringBuffer( response[0] );
						for ( int j=1;j<response.length;j++)
							tempBuffer.append(" ").append(response[j]);
						loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                       loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return response;
		}
		else
		{
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						// error holds the message left by snmpSetVariables.
						loggerImpl.out(logStr  + "Returning null : " + error, 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                       loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
	}

	/**
	 * This does the same work as snmpSetVariableList but returns only the response values, in
	 * response order. It returns null if the OID list is missing or empty, if no response arrives,
	 * or if the varbind list is empty.
	 */
	public SnmpVar[] snmpSetVariables ( SnmpVar[] var ) throws DataException
	{
		String logStr = logString + "snmpSet(String) : ";
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					if ( var != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( var[0].toString() );
						for( int i=1;i<var.length;i++) {
							tempBuffer.append( var[i].toString()  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		for( int x=0;x<var.length;x++)
		{
			var[x] = checkSetValue ( var[x] );
		}

		this.varList = var;

		if (this.oidList == null || this.oidList.length <=0)
		{
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		SnmpPDU pdu = getSNMPResponse ( (byte) -93 );
		if ( pdu == null ) {
			if ( clientID != 0 && logFlag  ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : No response received", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		Vector  	varbind=pdu.getVariableBindings();

		int len = varbind.size();
		if ( len <= 0 )
		{
			this.errorCode = 24;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : Empty varbind", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		SnmpVarBind varbindlist[] = new SnmpVarBind[len];
		SnmpVar response[] = new SnmpVar[len];

		int i = 0;

		for( Enumeration vbEnum=pdu.getVariableBindings().elements();vbEnum.hasMoreElements();)
		{
			varbindlist[i] = ( ( SnmpVarBind ) vbEnum.nextElement() );
			response[i] = varbindlist[i].getVariable();
			i++;
		}
		this.genEvent(pdu);
		if ( clientID != 0  && this.logFlag) {
			switch(logType){
				case 2:
					StringBuffer tempBuffer = new StringBuffer(response[0].toString() );
					for ( int j=1;j<response.length;j++)
						tempBuffer.append(" ").append( response[j].toString() );
					loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                   loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
		return response;
	}

	/**
	 * A value is accepted only if it is non-null and has a non-null toValue(). It is returned
	 * unchanged so callers can assign it in place.
	 */
	private SnmpVar checkSetValue ( SnmpVar var ) throws DataException
	{
		if ( var != null && var.toValue() != null ) return var;
		else throw new DataException ( SnmpUtils.getString( "Error : Creating variable." ) );
	}

	/**
	 * String values are converted by getSnmpVariables and the enterprise by mibOps.getSnmpOID,
	 * then the overload that takes SnmpVar values sends the trap. days is logged as the uptime.
	 */
	public void snmpSendTrap( String enterPrise, String agent, int genericTrap, int specificTrap,long days, String[] values)throws DataException
	{
		String logStr = logString + "snmpSendTrap(String, String, int, int, long, String[]) : ";
		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					// Inputs are logged only when at least one value is given. Timing (type 3) is
					// recorded regardless.
					if ( values != null && values.length > 0  )
					{
						StringBuffer  tempBuffer = new StringBuffer ( values[0] );
						for( int j=1;j<values.length;j++) {
							tempBuffer.append( " ").append( values[j]  );
						}
						loggerImpl.out(logStr  + "Enterprise : " + enterPrise + " AgentHost : " + agent  + " GenericType : " + genericTrap + " SpecificType : " + specificTrap
							+ " UpTime : " + days + " Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}
		SnmpVar tempvar[] = getSnmpVariables ( values );

		this.snmpSendTrap( mibOps.getSnmpOID ( enterPrise ) , agent, genericTrap, specificTrap, days, tempvar);

		if ( clientID != 0  && logFlag ) {
			switch(logType){
				case 2:
					loggerImpl.out(logStr + "Returning", 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                  loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
	}

}
