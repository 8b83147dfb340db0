/*
 * Stand-in for the SNMP library's table of known SNMPv3 engines (com.adventnet.snmp.snmp2.SnmpEngineTable),
 * keyed by host address and port.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SnmpEngineTable extends StoredTable {

	private transient SASClient sasClient;

	private static String key(String host, int port) {
		if (port != -1) {
			try {
				host = InetAddress.getByName(host).getHostAddress();
			} catch (UnknownHostException e) {
			}
		}
		return host + "##" + port;
	}

	void addEntry(SnmpEngineEntry entry) {
		entries.put(key(entry.getHost(), entry.getPort()), entry);
	}

	public SnmpEngineEntry getEntry(String host, int port) {
		return host == null ? null : (SnmpEngineEntry) entries.get(key(host, port));
	}

	public void removeEntry(String host, int port) {
		if (host != null)
			entries.remove(key(host, port));
	}

	public void setSASClient(SASClient sasClient) {
		this.sasClient = sasClient;
	}
}
