/*
 * Stand-in for the SNMP beans' request event (com.adventnet.snmp.beans.RequestEvent): a request handed to a
 * RequestListener - its type (PDU tag), OIDs, values or variables, ID and the listener for its result.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpVar;

public class RequestEvent {

	public byte requestType;
	public String[] objectNames;
	public String[] values;
	public SnmpVar[] vars;
	public int reqid;
	public ResultListener dest;
}
