/*
 * Stand-in for the SNMP library's options of a request sent through its applet proxy server
 * (com.adventnet.snmp.snmp2.SASProtocolOptions): the remote host and port; there is no applet here.
 */
package com.adventnet.snmp.snmp2;

import java.applet.Applet;

public class SASProtocolOptions implements ProtocolOptions {

	private String remoteHost;
	private int remotePort;

	public SASProtocolOptions(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public Applet getApplet() {
		return null;
	}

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
