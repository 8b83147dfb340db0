/*
 * Stand-in for the SNMP library's entry of a remote SNMPv3 engine (com.adventnet.snmp.snmp2.SnmpEngineEntry):
 * its address (or engine name), engine ID, boots and time. The engine ID is found by SNMP4J's discovery.
 */
package com.adventnet.snmp.snmp2;

import java.sql.SQLException;

public class SnmpEngineEntry implements java.io.Serializable {

	private String host;
	private int port = -1;
	private byte[] engineID;
	private int engineBoots;
	private int engineTime;
	private long localTime;

	public SnmpEngineEntry(String engineName) {
		this.host = engineName;
	}

	public SnmpEngineEntry(String host, int port) {
		this.host = host;
		this.port = port;
	}

	String getHost() {
		return host;
	}

	int getPort() {
		return port;
	}

	public byte[] getEngineID() {
		return engineID;
	}

	public void setEngineID(byte[] engineID) {
		this.engineID = engineID;
	}

	public int getEngineBoots() {
		return engineBoots;
	}

	public void setEngineBoots(int engineBoots) {
		this.engineBoots = engineBoots;
	}

	public int getEngineTime() {
		return engineTime;
	}

	public void setEngineTime(int engineTime) {
		this.engineTime = engineTime;
	}

	/** When boots and time were last set, in local milliseconds. */
	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public byte[] discoverSnmpEngineID(SnmpSession session) throws SnmpException, SQLException {
		return discoverSnmpEngineID(session, session.getTimeout(), session.getRetries());
	}

	/**
	 * Asks the engine for its ID (a request it must answer with a report) and enters this entry in the
	 * API's engine table.
	 */
	public byte[] discoverSnmpEngineID(SnmpSession session, int timeout, int retries) throws SnmpException, SQLException {
		byte[] id = null;
		for (int i = 0; i <= retries && id == null; i++)
			id = session.discoverEngineID(host, port, timeout);
		if (id == null)
			throw new SnmpException("Discovery of the SNMP engine ID of " + host + ":" + port + " failed: Request timed out");
		engineID = id;
		localTime = System.currentTimeMillis();
		session.getSnmpAPI().getSnmpEngine().addEntry(this);
		return id;
	}
}
