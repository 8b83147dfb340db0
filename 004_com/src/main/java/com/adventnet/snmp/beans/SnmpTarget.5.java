package com.adventnet.snmp.beans;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.beans.VetoableChangeListener;
import java.net.InetAddress;

/**
 * The SnmpTarget bean provides methods to send SNMPv1/SNMPv2c/SNMPv3 requests 
 * to a target SnmpAgent.
 */


public class SnmpTarget extends SnmpServer 
	implements VetoableChangeListener, CustomizerTemplate {

	/**
	 * The string to be appended in the beg of each log string
	 */
	private String logString = null ; 


	/**
	 * Sends a trap to the specified Manager: a V1 trap for SNMP V1,
	 * otherwise a V2 trap built from the V1 trap fields
	 */
	public void snmpSendTrap (SnmpOID oid, String agentHost, 
				int generic, int specific, 
	    			long timeTicks, SnmpVar[] vars)throws DataException{	
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendTrap(SnmpOID, String, int, " 
			+ "int, long, SnmpVar[]) : " ; 
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			// logType is read once here and reused at every exit, so the entry and exit logging
			// always use the same mode. Mode 2 logs arguments and results; mode 3 logs only the
			// elapsed time.
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				// Arguments are logged only when at least one value is given.
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=1;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "Enterprise : " + oid.toString() + 
						" AgentHost : " + agentHost + " GenericType : " +  
						generic + " SpecificType : " + specific + " UpTime : " + 
						timeTicks + " Values : " + suser.toString() , 
						1) ; 
				}
				break ;  
			case 3 :
				// startTime stays 0 unless mode 3 is active at entry.
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		SnmpPDU reqPDU = null;
		int offset=0;
		// variable bindings and SnmpOID's for UpTime, SnmpTrapOID and 
		// SnmpTrapEnterpprise
		SnmpVarBind[] vbs = null;	
		Object res = null;	
		// V1 uses the V1 trap PDU type; V2c and V3 both use the V2 trap type.
		if (getSnmpVersion() == VERSION1) {
			reqPDU = getPdu(SNMPTRAP);
		} else {
			reqPDU = getPdu(SNMPV2TRAP);
		}
		if (getSnmpVersion() == VERSION3) {
			// Only V3 PDUs carry the principal as user name; V1 and V2c leave it unset.
			reqPDU.setUserName(principal.getBytes());
		}
		// if version is 1 - send V1 Trap
		if (getSnmpVersion() == VERSION1) {
			reqPDU.setEnterprise(oid);
			// A host name that cannot be resolved is logged but does not stop the trap; it is
			// still sent without this address being set.
			try {
				reqPDU.setAgentAddress(InetAddress.getByName(agentHost));
			} catch (Exception e) {
				logErrorMessage(SnmpUtils.getString(
				"Cannot set agent address in trap. ")+" "+e); 
			}
			reqPDU.setTrapType(generic);
			reqPDU.setSpecificType(specific);
			reqPDU.setUpTime(timeTicks);
		} else {
			// Otherwise convert generic trap to V2 Trap OIDs
			// returns variable bindings with the following OIDs
			// upTime, snmpTrapOID and snmpTrapEnterprise
			vbs = getV1TrapOids(oid, generic, specific, timeTicks);
			reqPDU.addVariableBinding(vbs[0]);
			reqPDU.addVariableBinding(vbs[1]);
			// The V2 trap already holds sysUpTime and snmpTrapOID at binding indexes 0 and 1, so
			// user values start at index 2; for a V1 trap offset stays 0.
			offset = 2;
		}

		if ( (oidList!=null) && (oidList.length > 0) ){
			if (vars != null && (vars.length > 0)) {
				// Each value needs a matching OID; the loop stops at the shorter of oidList and
				// vars, and extra entries in either are dropped.
				for(int i=0;i<oidList.length && (vars.length > i);i++) {
					// addNull creates the binding for the OID, and setVariable then fills in the
					// value at the same position shifted by offset.
					reqPDU.addNull(oidList[i]);
					reqPDU.setVariable(i+offset,vars[i]);
				}
				// VERSION2C and VERSION3 are both greater than VERSION1, so both append the
				// snmpTrapEnterprise binding. This happens only when oidList and vars are both
				// non-empty, so a trap without values carries only uptime and trap OID.
				if (getSnmpVersion() > VERSION1) {
					reqPDU.addVariableBinding(vbs[2]);
				}
			}
		}
		getSNMPResponse(reqPDU);
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	}
	
	/**
	 * Converts a V1 trap OID, generic type, specific type and UpTime into
	 * the V2 trap variable bindings
	 */
	SnmpVarBind[] getV1TrapOids(SnmpOID oid,int generic,int specific,long time)throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "getV1TrapOids(SnmpOID, int, int, long) : " ; 
		// Clears any earlier user error so a successful call leaves "No Error".
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Enterprise : " + oid.toString() +  
					" GenericType : " + generic + " SpecificType : " + specific +
					" UpTime : " + time , 2) ; 
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Always three bindings: sysUpTime, snmpTrapOID and snmpTrapEnterprise.
		SnmpVarBind[] vbs = new SnmpVarBind[3];
		SnmpOID so = new SnmpOID(upTime);
		SnmpVarBind upvb = new SnmpVarBind(so,new SnmpTimeticks(time));
		int[] tid;
		SnmpVarBind tvb, etvb;
		int[] eoid;
		eoid = oid.toIntArray();
		// Generic type 6 is enterprise specific: the trap OID is the enterprise OID followed by 0
		// and the specific type, e.g. enterprise 1.3.6.1.4.1.99 with specific 7 gives
		// 1.3.6.1.4.1.99.0.7.
		if ( generic == 6) {
			tid = new int[eoid.length+2];
			System.arraycopy(eoid,0,tid,0,eoid.length);
			tid[eoid.length]=0;
			tid[eoid.length+1]=specific;
		} else {
			// Only 0 to 5 reach this branch as valid; negative values and values above 6 set error
			// code 34 and throw before any binding is built.
			if ( generic >= 6 || generic < 0) 	{
				errorCode = 34;
				error = ErrorMessages.getErrorString(errorCode);
				// Prints the log for the end of the method based on the log flag
				if ( ( clientID != 0) && ( logFlag) ) {
					switch (logType) {
					case 2 :
						loggerImpl.out(mname + "Throwing DataException : Invalid Generic Type" , 2) ; 
                                		break ;
					case 3 :
						stopTime = System.currentTimeMillis() ; 
						loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 2) ; 
						break ;  
					default :
						break ; 
					} 	
				}
				throw new DataException(SnmpUtils.getString("Invalid generic type for trap"));
			}
			// Generic types 0 to 5 index genericTraps directly, and each row ends in generic + 1,
			// e.g. generic 0 gives 1.3.6.1.6.3.1.1.5.1 and generic 5 gives ...5.6.
			tid = genericTraps[generic];
		}
		tvb =  new SnmpVarBind( new SnmpOID(snmpTrapOid),
			new SnmpOID(tid)) ;

		etvb = new SnmpVarBind ( new SnmpOID ( snmpTrapEnterprise),
			 oid );
		// Callers rely on this order: uptime at 0, trap OID at 1, enterprise at 2.
		vbs[0] = upvb;
		vbs[1] = tvb;
		vbs[2] = etvb;

		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				StringBuffer suser = new StringBuffer(vbs[0].toString());
				suser.append(" ").append(vbs[1].toString()).append(" ").append(vbs[2].toString());
				loggerImpl.out(mname + "Returning : " + suser.toString() , 2) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 2) ; 
				break ;  
			default :
				break ; 
			} 	
		}

		return vbs;

	}

	/**
	 * Fixed instance OIDs used to build V2 notification bindings; genericTraps rows each extend
	 * genericTrap by one arc.
	 */
	static final int upTime[] = {1,3,6,1,2,1,1,3,0};
	static final int snmpTrapOid[] = {1,3,6,1,6,3,1,1,4,1,0};
	static int snmpTrapEnterprise[] = {1,3,6,1,6,3,1,1,4,3,0};
	static final int genericTrap[] = {1,3,6,1,6,3,1,1,5};
	static final int genericTraps[][]= {
		{1,3,6,1,6,3,1,1,5,1},
		{1,3,6,1,6,3,1,1,5,2},
		{1,3,6,1,6,3,1,1,5,3},
		{1,3,6,1,6,3,1,1,5,4},
		{1,3,6,1,6,3,1,1,5,5},
		{1,3,6,1,6,3,1,1,5,6}
	};
	
		
	/** 
	*  Sends V2Trap to the specified Manager
	*  param timeTicks UpTime or the Specific time of the Trap message
	*  param snmpTrapOID - Trap OID for the Notification 
	* @param vars - variables pertaining to the notification sent for processing 
	*/
	public void snmpSendNotification ( long timeTicks,SnmpOID snmpTrapOID, SnmpVar[] vars)
		throws DataException{
        // Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendNotification(long, " 
			+ "SnmpOID, SnmpVar[]) : "  ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=0;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID.toString() + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Every notification begins with sysUpTime and then snmpTrapOID, in that order, before any
		// user values.
		SnmpOID so = new SnmpOID(upTime);
		SnmpVarBind upvb = new SnmpVarBind(so,new SnmpTimeticks(timeTicks));
		SnmpVarBind tvb = new SnmpVarBind( new SnmpOID(snmpTrapOid), snmpTrapOID);
		SnmpPDU reqPDU = getPdu(SNMPV2TRAP);
		if (getSnmpVersion() == VERSION3) {
			reqPDU.setUserName(principal.getBytes());
		}
		reqPDU.addVariableBinding(upvb);
		reqPDU.addVariableBinding(tvb);
		// User values follow the two fixed bindings, so they start at index 2.
		int offset=2;
		if ( (oidList!=null) && (oidList.length > 0) ){
			if ( (vars!=null)&&(vars.length > 0) ){
				for(int i=0;i<oidList.length && (vars.length > i);i++) {
					reqPDU.addNull(oidList[i]);
					reqPDU.setVariable(i+offset,vars[i]);
				}
			}
		}
		sendSNMPRequest(reqPDU);
        // Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	} // end of sendNotification
		
	/**
	*  Sends V2Trap to the specified Manager with string arguments
	* @param timeTicks - UpTime or the Specific Time of the Trap message
	* @param snmpTrapOID - Trap OID for the Notification 
	* @param sVars -  Values of the variables pertaining to the notification
	*/
	public void snmpSendNotification (long timeTicks,String snmpTrapOID,String[] sVars)
		throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendNotification(long, String, String[]) : " ; 
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( sVars !=  null) && ( sVars.length > 0))  {
					StringBuffer suser = new StringBuffer(sVars[0]);
					for(int i=0;i < sVars.length;i++) {
						suser.append(" ").append(sVars[i]);
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// String values are converted before the OID lookup, so a conversion failure is raised
		// before an unknown OID is reported.
		SnmpVar[] vars = getSnmpVariables(sVars);
		SnmpOID s_snmpTrapOID = mibOps.getSnmpOID(snmpTrapOID);
		// An OID name that cannot be resolved sets error code 21 and throws; nothing is sent.
		if (s_snmpTrapOID == null) {
			errorCode = 21 ;  // Invalid OID
			error = ErrorMessages.getErrorString (errorCode) ;  
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					loggerImpl.out(mname + "Throwing DataException : OID not specified" , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified")) ;  
		}
		// Delegates to the SnmpOID form, which builds and sends the PDU.
		snmpSendNotification(timeTicks,s_snmpTrapOID,vars);
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	} // end of sendNotification
	
	/**
	*  Sends an InformRequest to the specified Manager with string arguments
	* @param timeTicks - UpTime or the Specific Time of the Trap message
	* @param snmpTrapOID - Trap OID for the Notification 
	* @param sVars -  Values of the variables pertaining to the notification
 	* @return InformRequest response values from the Manager
	*/
	public String[] snmpSendInformRequest (long timeTicks,String snmpTrapOID,String[] sVars)
		throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendInformRequest(long, String, String[]) : " ; 
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( sVars !=  null) && ( sVars.length > 0))  {
					StringBuffer suser = new StringBuffer(sVars[0]);
					for(int i=0;i < sVars.length;i++) {
						suser.append(" ").append(sVars[i]);
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		SnmpVar[] vars = getSnmpVariables(sVars);
		SnmpOID s_snmpTrapOID = mibOps.getSnmpOID(snmpTrapOID);
		if (s_snmpTrapOID == null) {
			errorCode = 21 ;  // Invalid OID
			error = ErrorMessages.getErrorString (errorCode) ;  
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					loggerImpl.out(mname + "Throwing DataException : OID not specified" , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified")) ;  
		}
		// A null result from the SnmpVarBind form makes this method return null rather than an
		// empty array.
		SnmpVarBind[] vb = snmpSendInformRequest(timeTicks,s_snmpTrapOID,vars);
		if (vb!=null) {
			String[] rvars = new String[vb.length];
			for(int i=0;i<vb.length;i++) {
				// A null binding leaves a null string at the same index, so the result keeps the
				// positions of the response.
				if (vb[i] == null) continue;
				if (vb[i] != null) {
					rvars[i] = mibOps.toString(vb[i]);
				}
			}
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					StringBuffer suser = new StringBuffer(rvars[0]);
					for ( int i = 0 ; i < rvars.length ; i ++ ) {
						suser.append(rvars[i]) ; 
					}   
					loggerImpl.out(mname + "Returning : " + suser.toString() , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			return rvars;
		}
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning null : Return varbinds is null" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
		return null;
	} // end of sendInformRequest

	/**
	 * Set only during snmpSendInformAcknowledgement; false and 0 at all other times.
	 */
	boolean ackFlag = false;
	int informReqID =0;


	// some initial definitions!
	/**
	 * GET operation
	 */
	public static final byte SNMPGET = (byte) 0xa0;
	/**
	 * GETNEXT operation
	 */
	public static final byte SNMPGETNEXT = (byte) 0xa1;
	/**
	 * PDU value for response operation.
	 */
	public static final byte SNMPRESPONSE = (byte) 0xa2;
	/**
	 * SET operation
	 */
	public static final byte SNMPSET = (byte) 0xa3;
	/**
	 * V1 Trap operation
	 */
	public static final byte SNMPTRAP = (byte) 0xa4;
	/**
	 * GETBULK operation
	 */
	public static final byte SNMPGETBULK = (byte) 0xa5;
	/**
	 * INFORM operation
	 */
	public static final byte SNMPINFORM = (byte) 0xa6;
	/**
	 * V2 Trap operation
	 */
	public static final byte SNMPV2TRAP = (byte) 0xa7;
	/**
	 * REPORT reponse type
	 */
	public static final byte SNMPREPORT = (byte) 0xa8;
	/**
	 * SNMP V1 protocol
	 */
	public static final int VERSION1 = 0 ; 
	/**
	 * SNMP V2c protocol
	 */
	public static final int VERSION2C = 1 ; 
	/**
	 * SNMP V3 protocol
	 */
	public static final int VERSION3 = 3 ; 

	/**
	 * Sends InformAcknowledgement to the Agent for the InformRequest 
	 * earlier received
	 */
	public void snmpSendInformAcknowledgement(long timeTicks,SnmpOID snmpTrapOID, 
		SnmpVar[] vars, int informReqID) throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendInformAcknowledgement(long, SnmpOID, SnmpVar[], int) : " ; 
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=0;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID.toString() + " Values : " +
						suser.toString() + " RequestID : " + informReqID  , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// These fields describe the acknowledgement only while processNotificationToSend runs;
		// they are reset afterwards so later sends go out with the defaults.
		ackFlag = true;
		this.informReqID = informReqID;
		// The acknowledgement is sent as a response PDU, not as an inform or trap.
		processNotificationToSend(timeTicks,snmpTrapOID,vars,SNMPRESPONSE);
		this.informReqID = 0;
		ackFlag = false;
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}

	}

}
