/*
 * Stand-in for the SNMP library's UDP options (com.adventnet.snmp.snmp2.UDPProtocolOptions): remote host
 * and port of a request, local port of a session.
 */
package com.adventnet.snmp.snmp2;

public class UDPProtocolOptions implements ProtocolOptions, java.io.Serializable {

	private String remoteHost;
	private int remotePort = 161;
	private int localPort = 0;

	public UDPProtocolOptions() {
	}

	public UDPProtocolOptions(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public String getSessionId() {
		return remoteHost + ":" + remotePort;
	}
}
