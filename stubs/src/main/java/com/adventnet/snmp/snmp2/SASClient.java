/*
 * Stand-in for the SNMP library's client of its applet proxy server (com.adventnet.snmp.snmp2.SASClient).
 * No such server exists here: SnmpAPI never gets a client, and this one resolves names locally and has no
 * database connection.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.adventnet.management.transport.TransportException;

public class SASClient {

	private SASClient() {
	}

	public String getHostAddress(String host, int timeout) throws TransportException {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			throw new TransportException(e.getMessage());
		}
	}

	public boolean isDBConnected() throws SnmpException {
		return false;
	}

	public void stop() {
	}
}
