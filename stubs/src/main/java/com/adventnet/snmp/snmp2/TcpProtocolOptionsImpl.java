/*
 * Stand-in for the SNMP library's TCP options (com.adventnet.snmp.snmp2.TcpProtocolOptionsImpl): remote
 * host and port of a TCP session.
 */
package com.adventnet.snmp.snmp2;

public class TcpProtocolOptionsImpl implements ProtocolOptions {

	private String remoteHost;
	private int remotePort = 161;

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getSessionId() {
		return remoteHost + ":" + remotePort;
	}
}
