package com.adventnet.snmp.beans;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.utils.SnmpUtils;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * This class encapsulates requests to agents.
 *
 * <P>
 *
 * The configuration parameters that can be set are the hostname
 * of the target agent, especially the port and community as well 
 * as retry and timeout parameters.
 *
 * <P>
 * Example Usage : <BR>
 * <pre>
 * <BR> 
 * public class DemoSnmpTarget extends com.adventnet.snmp.beans.SnmpTarget
 * { 
 *    public DemoSnmpTarget()
 *    { 
 *       setTargetHost("127.0.0.1"); 
 *       setObjectID("1.3.6.1.2.1.1.3.0"); 
 *       setTargetPort(161); 
 *       setCommunity("public"); 
 *    } 
 *
 *    public static void main(String[] args)
 *    { 
 *       SnmpTarget st = new DemoSnmpTarget(); 
 *       try
 *       { 
 *          SnmpVarBind[] outputvbs = st.snmpGetRequest();
 *          for(int i=0; i < outputvbs.length; i++)
 *          System.out.println(outputvbs[i].toString()); 
 *       }
 *       catch(Exception e)
 *       { 
 *          System.out.println("Exception : " + e); 
 *       }
 *       System.exit(0);
 *    } 
 * } 
 * </pre>
 */

public class SnmpTarget extends SnmpServer 
implements
VetoableChangeListener,
CustomizerTemplate
{

	String mibModules = "";
	private String logString = null;

  boolean ackFlag = false;
  
  int informReqID = 0;


	/**
	 * Creates and sends an SnmpInform Request.
	 * Returns the varbinds of the response. (synchronous)
	 *
	 * @param upTime specifies the uptime of the agent in centi-seconds
	 * @param oid specifies the object ID of device
	 * @param elem specifies the array of variables to be send.
	 * @exception DataException if the notification cannot be processed.
	 * @return SnmpVarBind[] - the array of varbinds returned from the agent,
	 * or null if no response was received or the response had no varbinds
	 */

	public SnmpVarBind[] snmpSendInformRequest(long upTime , SnmpOID oid , SnmpVar elem[])     
	throws  DataException { 
		String methodStr = new StringBuffer().append(this.logString).append("snmpSendInformRequest(long, SnmpOID, SnmpVar[]) : ").toString();
		userError = "No Error";

		long startTime = 0;
		long endTime = 0;

		// logging type 2 logs the values, logging type 3 logs the time taken
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			// logType is refreshed only when logging is on, and all later switches read it.
			// startTime stays 0 unless type 3 was active at this point.
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					if((elem != null) && (elem.length > 0) ) {
						values = new StringBuffer(elem[0].toString());
						for (int i = 0; i < elem.length; i++) {
							values.append(" ").append(elem[i].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("UpTime : ").append(upTime).append(" SnmpOID : ").append(oid.toString()).append(" Values : ").append(values.toString()).toString(), 1) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}

		// PDU type 0xA6 : inform request
		SnmpPDU pdu = processNotificationToSend(upTime , 
				oid , elem , (byte) -90); 

		// A null PDU from getSNMPResponse is treated as no response, and no error code is set
		// here.
		if(pdu == null) {
			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning null : No response received").toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return null;
		}
		// A successful response replaces oidList and varList with the OIDs and values returned by
		// the agent. Any later call that reads oidList, including the next inform, uses the
		// response OIDs.
		int cou = pdu.getVariableBindings().size();
		if( cou > 0) {
			SnmpVarBind vbs[] = new SnmpVarBind[cou];
			oidList = new SnmpOID[cou];
			varList = new SnmpVar[cou];
			int i =0;
			for (Enumeration vbList = pdu.getVariableBindings().elements() ; vbList.hasMoreElements();i++) { 
				vbs[i] = (SnmpVarBind)vbList.nextElement();
				oidList[i] = vbs[i].getObjectID();
				varList[i] = vbs[i].getVariable();
			}

			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						StringBuffer values = new StringBuffer(vbs[0].toString());
						for (int j = 1; j < vbs.length; j++) {
							values.append(" ").append(vbs[j].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning : ").append(values.toString()).toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return vbs;
		}
		else {
			// empty varbind
			errorCode = 24;
			error = ErrorMessages.getErrorString(errorCode);
			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning null : Empty Varbind").toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return null;
		}
	}
	/**
	 * This method builds the notification PDU, sends it and returns the response PDU.
	 *
	 * @param upTime specifies the uptime of the agent in centi-seconds.
	 * @param oid specifies the object id of the device. 
	 * @param elem specifies the array of variables to be send. 
	 * @param type specifies the PDU type.
	 * @exception DataException if the notification cannot be processed.
	 */	
	private SnmpPDU processNotificationToSend(long upTime , SnmpOID oid , SnmpVar elem[] ,byte type)   
	throws  DataException{

		String methodStr = new StringBuffer().append(this.logString).append("processNotificationToSend(long, SnmpOID, SnmpVar[], byte) : ").toString();
		SnmpPDU retPdu = null;

		long startTime = 0;
		long endTime = 0;
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					if((elem != null) && (elem.length > 0) ) {
						values = new StringBuffer(elem[0].toString());
						for (int i = 1; i < elem.length; i++) {
							values.append(elem[i].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("UpTime : ").append(upTime).append(" SnmpOID : ").append(oid.toString()).append(" Values : ").append(values.toString()).append(" Command : ").append(type).toString(), 3) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}


		int[] oids = {1,3,6,1,2,1,1,3,0}; // sysUpTime 

		SnmpOID newoid = new SnmpOID(oids);
		SnmpVarBind vbs = new SnmpVarBind(newoid,new SnmpTimeticks(upTime)); 

		int  oidval[] = {1,3,6,1,6,3,1,1,4,1,0}; //snmpTrapOID

		SnmpVarBind sv = new SnmpVarBind(new SnmpOID(oidval),oid);
		SnmpPDU pdu = getPdu(type); 
		// The request ID comes from informReqID. For SNMPv3 with ackFlag set, the message ID takes
		// the same value.
		pdu.setReqid(this.informReqID); 
                if(getSnmpVersion() == 3)
                {
                    // getBytes() uses the platform default charset, so non-ASCII principals depend
                    // on the JVM locale.
                    pdu.setUserName(this.principal.getBytes());
                    if(this.ackFlag)
                    {
                        Snmp3Message msg = (Snmp3Message)pdu.getMsg();
                        msg.setMsgID(this.informReqID);
                        // The USM entry is looked up by principal and engine ID. If none exists,
                        // the message keeps whatever security settings it already had.
                        USMUserEntry ue = getUSMTable().getEntry( this.principal.getBytes() , this.getSnmpEngineID());
                        if(ue != null)
                        	msg.setSecurity(ue , 3);
                    }
                }	
		// SNMPv2 notifications must carry sysUpTime.0 as the first varbind and snmpTrapOID.0 as
		// the second, so these two adds must stay in this order and ahead of any caller varbinds.
		pdu.addVariableBinding(vbs);
		pdu.addVariableBinding(sv);
		// Caller varbinds start after the two fixed ones, so entry i lands at PDU index i+2. With
		// three OIDs and two values, only the first two OIDs are sent, at indices 2 and 3; surplus
		// OIDs or values are dropped.
		int k=2;
		if ( (oidList != null) && (oidList.length > 0 ) && (elem != null) && (elem.length > 0)) {
			for (int i = 0; i < oidList.length; i++) {
				if( (elem.length > i) )  {
					// addNull appends a varbind for the OID with no value, and setVariable then
					// fills that slot. The two calls must stay paired so indices stay aligned.
					pdu.addNull(oidList[i]);
					pdu.setVariable(i+k, elem[i]);
				}
			}
		}
		retPdu = getSNMPResponse(pdu);

		if( (this.clientID != 0) && (this.logFlag == true) ) {
			switch( this.logType ) {
				case 2:
					this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning PDU with Varbinds : ").append(pdu.printVarBinds()).toString(), 3) ;
					break;

				case 3:
					endTime = System.currentTimeMillis();
					this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 3) ;
					break;
			}
		}

		return retPdu;
	}

	/**
	 * Creates and returns the variables in the form of SnmpVar.
	 *
	 * @param strList specifies the string list
	 * @exception DataException OID not specified, MIB node unavailable for the
	 * OID specified, OID not leaf node, Creating variable.
	 * @return SnmpVar[]  returns the created variables.
	 *
	 */
	SnmpVar[] getSnmpVariables(String strList[]) 
	throws DataException { 

		String methodStr = new StringBuffer().append(this.logString).append("getSnmpVariables(String[]) : ").toString();
		userError = "No Error";
		SnmpVar []vars = null; 

		long startTime = 0;
		long endTime = 0;
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					if((strList != null) && (strList.length > 0) ) {
						values = new StringBuffer(strList[0]);
						for (int i = 1; i < strList.length; i++) {
							values.append(strList[i]);
						}
						this.loggerImpl.out( methodStr, 2) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}


		if(strList != null) {
			vars = new SnmpVar[strList.length]; 
			for (int i=0; i < strList.length; i++) {
				// Entry i of strList is converted with the MIB syntax of oidList[i], so the two
				// arrays are matched by index. The first failure sets errorCode and error before
				// throwing, which lets callers read the reason afterwards.
				if( (oidList != null) && (oidList[i] != null) ) {
					MibNode node = mibOps.getMibNode(oidList[i]); 
					if (node == null ) { 
						// MIB node unavailable
						errorCode = 30;
						error = ErrorMessages.getErrorString(errorCode); 
						if( (this.clientID != 0) && (this.logFlag == true) ) {
							switch( this.logType ) {
								case 2:
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : MIB node unavailable for OID : ").append(oidList[i]).toString(), 2) ;
									break;


								case 3:
									endTime = System.currentTimeMillis();
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
									break;
							}
						}
						throw new DataException(new StringBuffer().append(SnmpUtils.getString("Error : MIB node unavailable for OID.")).append(oidList[i]).toString());
					}
					// A node without a syntax is treated as a non-leaf node, because only leaf
					// objects can hold a value.
					if (node.getSyntax() != null) { 
						try { 
							vars[i] = node.getSyntax().createVariable(strList[i]);
						}
						catch(SnmpException e) {
							// variable creation failed
							errorCode = 32;
							error = ErrorMessages.getErrorString(errorCode);
							if( (this.clientID != 0) && (this.logFlag == true) ) {
								switch( this.logType ) {
									case 2:
										this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : Error Creating Variable : ").append(oidList[i]).toString(), 2) ;
										break;


									case 3:
										endTime = System.currentTimeMillis();
										this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
										break;
								}
							}
							throw new DataException(SnmpUtils.getString("Error : Creating variable."));
						} 
					}
					else {
						// OID not a leaf node
						errorCode = 31; 
						error = ErrorMessages.getErrorString(errorCode); 
						if( (this.clientID != 0) && (this.logFlag == true) ) {
							switch( this.logType ) {
								case 2:
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : OID not a leaf node : ").append(oidList[i]).toString(), 2) ;
									break;


								case 3:
									endTime = System.currentTimeMillis();
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
									break;
							}
						}
						throw new DataException(new StringBuffer().append(SnmpUtils.getString("Error : OID not a leaf node.")).append(oidList[i]).toString());
					}
				}
				else {
					// OID not specified
					errorCode = 21;
					error = ErrorMessages.getErrorString(errorCode);
					if( (this.clientID != 0) && (this.logFlag == true) ) {
						switch( this.logType ) {
							case 2:
								this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : OID not specified").toString(), 2) ;
								break;


							case 3:
								endTime = System.currentTimeMillis();
								this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
								break;
						}
					}
					throw new DataException(SnmpUtils.getString("Error : OID not specified"));
				}
			}
			return vars; 
		}
		else { 
			// A null strList yields null, while an empty array yields an empty array.
			return vars; 
		}
	} 

	// Methods  ObjectID

	/**
	 * Adds an object ID to the list of IDs.
	 *
	 * @param oid values specifies the object IDs to be added.
	 * @return int - the index of the newly added OID or -1 if addition failed.
	 */
	public int addObjectID(String oid)  
	{
		// On the first add, a name that cannot be resolved leaves oidList null and returns -1.
		if (oidList == null) { 
			oidList = new SnmpOID[1];
			oidList[0] = mibOps.getSnmpOID(oid);
			if (oidList[0] == null) {
				oidList = null;
				return -1;
			}
		} 
		else {
			SnmpOID teloid = mibOps.getSnmpOID(oid);

			// The array is copied on every add. A failed lookup leaves the list unchanged and
			// returns -1.
			if (teloid != null) {
				SnmpOID oida[] = oidList;
				oidList = new SnmpOID[oida.length+1];
				System.arraycopy(oida, 0, oidList, 0, oida.length);
				oidList[oida.length] = teloid;
			}
			else {
				return -1;
			}
		}
		// The return value is the index of the new entry; with two OIDs already present it returns
		// 2.
		return oidList.length-1;
	}

	/**
	 * Adds an object ID to the list of IDs.
	 *
	 * @param oid values specifies the object IDs to be added.
	 * @return int - the index of the added OID.
	 */
	public int addSnmpOID(SnmpOID oid)
	{
		// The OID is appended as given, without resolving or checking it.
		if (oidList == null) {
			oidList = new SnmpOID[1];
			oidList[0] = oid;
		}
		else {
			SnmpOID oida[] = oidList;
			oidList = new SnmpOID[oida.length+1];
			System.arraycopy(oida, 0, oidList, 0, oida.length);
			oidList[oida.length] = oid;
		}

		return oidList.length-1;
	}

	/**
	 * Returns the object ID object id from the list at the specified index.
	 *
	 * @param index specifies the index at which the object id is  returned.
	 * @return String - returns  the object id name in the form of String.
	 */
	public String getObjectID(int index)  
	{
		if (oidList == null)
		{
			return null;
		}
		if ((index < 0) || (index >= oidList.length)) { 
			logErrorMessage(SnmpUtils.getString("Error : No such index exists"));
			return null; 
		} 

		// This overload always formats through mibOps, whatever the value of isName.
		return mibOps.toString(oidList[index]); 
	}

	/**
	 * Returns the first object id from the list of object ids.
	 *
	 * @return String - returns the object id name in the form of String.   
	 */
	public String getObjectID() { 
		if (oidList == null)
		{
			return null;
		}
		// Only index 0 is read, so callers get the first OID of a longer list.
		if (isName)
		{
			return mibOps.toString(oidList[0]);
		} 
		return oidList[0].toString(); 
	} 

	/**
	 * Sets the object ID into the list.
	 *
	 * @param objectID specifies the first element of the oidList would be set.
	 *
	 */
	public void setObjectID(String objectID) { 
		objectID = checkOID( objectID );
		SnmpOID oid = mibOps.getSnmpOID(objectID); 
		if(oid != null) {
			// A numeric input such as 1.3.6.1.2.1.1.3.0 appears within the resolved OID's string,
			// so isName becomes false. A symbolic input does not, so isName becomes true. isName
			// then decides how getObjectID() and getObjectIDList() format OIDs.
			if (oid.toString().indexOf(objectID) != -1) 
			{
				isName = false;
			}
			else 
			{
				isName = true;
			}
		}
		// Setting the same single OID again is a no-op, and no event is fired.
		if ((oidList != null) && (oidList.length == 1) && ( oidList[0] != null) && (oidList[0].equals(oid))) {
			return;
		}
		// An OID that cannot be resolved clears the whole list. No property event is sent in that
		// case.
		if (oid == null) { 
			oidList = null;
		} 
		else { 
			oidList = new SnmpOID[1];
			oidList[0] = oid;
		}

		if(oidList != null) {
			SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.OBJECTID, oidList[0]); 
			Enumeration e = propertylisteners.elements();
			while(e.hasMoreElements())
			{
				SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
				spl.snmpPropertyChanged(sop);
			}
		}
	}

	/**
	 * Sets the object id of object id list.
	 *
	 * @param index specifies the index of the list in which the object 
	 * id set as defined by the objectid parameter.
	 * @param objectID specifies the oid at the given index within the oidList.
	 */ 
	public void setObjectID(int index , String objectID) {
		objectID = checkOID( objectID);
		if (oidList != null) {
			if (index < oidList.length) { 
				oidList[index] = mibOps.getSnmpOID(objectID); 
			}
		} 
	}    

	/**
	 * Returns the object id list of object ids.
	 *
	 * @return String[]  - returns an object array of object ids.
	 */
	public String[] getObjectIDList() { 
		if (oidList == null)
		{
			return null;
		}
		String objectIDList[] = new String[oidList.length];
		for (int i =0 ; i < oidList.length;i++) {
			if(isName) {
				objectIDList[i] = mibOps.toString(oidList[i]); 
			} 
			else { 
				objectIDList[i] = oidList[i].toString(); 
			} 
		}
		return objectIDList; 
	} 

	/**
	 *  Sets the objectidList with an object id.
	 *
	 * @param objectidList specifies the list of object id that is set into 
	 *  ObjectIDList.
	 */
	public void setObjectIDList(String objectidList[]) { 
		if((objectidList == null)||(objectidList.length == 0)) {
			oidList = null;
			return;
		}
		int nullOIDCount = 0;
		oidList  = new SnmpOID[objectidList.length];
		for (int i =0 ; i < oidList.length;i++) {
			// The trimmed string is written back into the caller's array.
			objectidList[i] = checkOID(objectidList[i]);
			SnmpOID oid = mibOps.getSnmpOID(objectidList[i]);
			if(oid != null) {
				// isName ends up reflecting the last entry that resolved.
				if (oid.toString().indexOf(objectidList[i]) != -1) 
				{
					isName = false;
				}
				else
				{
					isName = true;
				}
			}
			else {
				nullOIDCount++;	
			}
			// Unresolved entries stay in the list as null, so indices keep matching the input. The
			// list is dropped only when every entry fails, and then errorCode 21 is set.
			oidList[i] = oid;
		}

		if(nullOIDCount == objectidList.length)
		{
			// no OID could be resolved
			errorCode = 21;
			error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
			oidList = null;
		}

	} 

	// Strips a trailing '.' from the OID string.
	private String checkOID(String oid)
	{	
		// Only one trailing dot is removed, so "1.3.6.." becomes "1.3.6.".
		if( ( oid != null) && ( oid.length() > 0) && ( oid.charAt( oid.length() - 1) == '.') )
		{
			oid = oid.substring(0, oid.length() - 1 );
		}
		return oid;
	}

	/**
	 * Returns the first object id.
	 * @return SnmpOID 
	 */
	public SnmpOID getSnmpOID() { 
		if (oidList == null) { 
			return null; 
		} 
		return (oidList[0]); 
	} 

	/**
	 * Set the SnmpOID with an OID as given by the oid parameter.
	 *
	 * @param oid specifies the oid that is assigned to the oidList.
	 */
	public void setSnmpOID(SnmpOID oid) { 
		// This replaces any existing list with a single entry and fires no property event.
		oidList = new SnmpOID[1];
		oidList[0] = oid;
	}                 

	/**
	 * Returns the object id list of SnmpOID objects
	 *
	 * @return SnmpOID[]   - returns an object array of SnmpOid objects.
	 */
	public SnmpOID[] getSnmpOIDList() { 
		if (oidList == null) { 
			return null; 
		} 
		return oidList; 
	} 

	/**
	 * Sets the object ID list of SnmpOID object into the objectIDList.
	 *
	 * @param oids specifies the list of object id that is set 
	 * as the objectidList.
	 */
	public void setSnmpOIDList(SnmpOID oids[]) {
		// An empty array is stored as null, so getters return null rather than an empty array.
		if ((oids == null) || (oids.length == 0)) { 
			oidList = null;
		} 
		else {
			// The caller's array is stored directly, and getSnmpOIDList returns that same array.
			// Changes made through either reference affect this target.
			oidList = oids;
		}
	} 

	 /* Returns the DebugMode state of the SnmpTarget.
         *
         * @return boolean  - returns the state of the DebugMode.
	 */

        public boolean getDebug() { 
                return api.getDebug(); 
        }

	 /* Enables or disables debug printing for the SNMP stack.
         * @param state the debug state.
         */
        public void setDebug(boolean state) { 
                api.setDebug(state);
        }

	/**
	 * Returns the loaded MIB modules names.
	 *
	 * @return String  - a MIB module names.
	 */
	public String getMibModules() { 
		String mibs = new String();
		for (Enumeration loadedModuleNames = getMibOperations().getMibModuleNames(); loadedModuleNames.hasMoreElements();) { 
			// Each name is prefixed with a space, so modules A and B give " A B". No modules gives
			// an empty string.
			mibs = mibs + " " + loadedModuleNames.nextElement();
		} 
		return mibs;
	} 

	/**
	 * Sets the specified MIB modules.
	 *
	 * @param mibs specifies the MIB module names.
	 */
	public void setMibModules(String mibs) { 
		mibModules = mibs;
		updateMibs(); 
	} 

	void updateMibs() {
		try{
			// An IOException from loadMibs is ignored without logging; other exceptions are
			// logged, and mibModules keeps the new value either way.
			loadMibs(mibModules); 
		}catch(IOException ie){}
		catch(Exception ex)
		{
			logErrorMessage(new StringBuffer().append(SnmpUtils.getString("MIB loading failed: ")).append(" ").append(ex).toString()); 
		}
	}

	/**
	 * Returns the host name of the target server.
	 *
	 * @return String - returns the target hostname.
	 */    
	public String getTargetHost() { 
		return targetHost; 
	} 

	/**
	 * Sets the given host name of the target server.
	 *
	 * @param host specifies the target hostname.
	 */
	public void setTargetHost(String host) { 
		// When the current host is null, the equality check is skipped. Any set, including null,
		// then fires a HOSTNAME event.
		if ((targetHost != null) && (targetHost.equals(host))) { 
			return; 
		} 
		targetHost = host;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.HOSTNAME, targetHost); 
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}

	} 

	/**
	 * Returns the port number of the target server.
	 *
	 * @return int - the port number of the server.
	 */
	public int getTargetPort() { 
		return port; 
	} 

	/**
	 * Sets the target port number.
	 *
	 * @param p specifies the port number.
	 */
	public void setTargetPort(int p) { 
		// Only 0 to 65535 is accepted. Values outside that range are logged and ignored, leaving
		// the old port in place.
		if (p < 0 || p > 65535) { 
			logErrorMessage(new StringBuffer().append(SnmpUtils.getString("Invalid Port : ")).append(p).toString());
			return; 
		} 
		// Listeners are notified only when the port actually changes.
		if (port != p) { 
			port = p;
			SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PORT, new Integer(port)); 
			Enumeration e = propertylisteners.elements();
			while(e.hasMoreElements())
			{
				SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
				spl.snmpPropertyChanged(sop);
			}
		} 
	} 

	/**
	 * Returns the contextName of the target .
	 *
	 * @return String - returns the contextName of the target.
	 */

	public String getContextName()
	{
		return this.contextName;
	}

	/**
	 * Sets the ContextName.
	 *
	 * @param contextName specifies the ContextName.
	 */
	public void setContextName(String contextName)
	{
		// A null context name is ignored rather than clearing the current one.
		if(contextName == null) { return; }
		if(contextName.equals(new String(this.contextName)) ) { return; }
		this.contextName = contextName;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTNAME, this.contextName);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}

	/**
	 * Returns the ContextID of the target agent.
	 *
	 * @return String - the ContextID of the target.
	 */
	public String getContextID()
	{

		String ctID = null;
		// A null result means no context ID is set or no encoding is configured.
		if(this.contextID != null)
		{
			if(enc != null)
			{
				try
				{
					ctID = new String(this.contextID , this.enc);
				}catch(UnsupportedEncodingException excep)
				{
					ctID = new String(this.contextID);
				}
			}
		}
		return ctID;
	}

	public void setEngineID(byte[] engineID)
	{
		this.engineID = engineID;
	}


	public byte[] getEngineID()
	{
		return this.engineID;
	}


	/**
	 * Sets the ContextID.
	 *
	 * @param contextId specifies the ContextID.
	 */
	public void setContextID(String contextId)
	{
		if(contextId == null) { return; }
		// Without an encoding, both the new bytes and the comparison use the platform default
		// charset.
		byte[] ctxID = contextId.getBytes();
		String conID =  new String(contextID);
		if(enc != null)
		{
			try
			{
				ctxID = contextId.getBytes(enc);
				conID =  new String(this.contextID , this.enc);
			}catch(Exception excep){}
		}
		// No event fires when the decoded current ID already equals the new one.
		if(contextId.equals(conID) ) { return; }
		this.contextID = ctxID;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTID, contextId);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}


	/**
	 * Returns the Principal of the target .
	 *
	 * @return String - returns the Principal of the target.
	 */
	public String getPrincipal()
	{
		return this.principal;
	}

	/**
	 * Sets the Principal.
	 *
	 * @param principal specifies the Principal.
	 */
	public void setPrincipal(String principal)
	{
		// As with the host, a null current principal means every set notifies listeners.
		if( (this.principal != null) && (this.principal.equals(principal) ) ) { return; }
		this.principal = principal;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PRINCIPAL, this.principal);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}
}
