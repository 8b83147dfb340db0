/*
 * Stand-in for the SNMP library's transport options type (com.adventnet.snmp.snmp2.ProtocolOptions).
 */
package com.adventnet.snmp.snmp2;

public interface ProtocolOptions {

	/** Identifies the peer of a session or PDU, as "host:port". */
	String getSessionId();
}
