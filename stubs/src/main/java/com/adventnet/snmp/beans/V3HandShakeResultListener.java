/*
 * Stand-in for the SNMP beans' listener type of the asynchronous SNMPv3 discovery and time
 * synchronization (com.adventnet.snmp.beans.V3HandShakeResultListener).
 */
package com.adventnet.snmp.beans;

public interface V3HandShakeResultListener {

	/** The handshake with the agent at host:port ended; error is null when it succeeded. */
	void v3HandShakeResult(String targetHost, int targetPort, String error);
}
