/*
 * Stand-in for the SNMP library's client callback type (com.adventnet.snmp.snmp2.SnmpClient): a session
 * hands each message it receives to its clients.
 */
package com.adventnet.snmp.snmp2;

public interface SnmpClient {

	/** Whether the message is accepted for the session's community. */
	boolean authenticate(SnmpPDU pdu, String community);

	/** Takes an accepted message; returns whether it was handled. */
	boolean callback(SnmpSession session, SnmpPDU pdu, int requestID);

	void debugPrint(String msg);
}
