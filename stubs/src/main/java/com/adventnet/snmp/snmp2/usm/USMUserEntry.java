/*
 * Stand-in for the SNMP library's USM user entry (com.adventnet.snmp.snmp2.usm.USMUserEntry): a user of
 * one engine with its protocols, passwords, localized keys and security level. SnmpSession hands it to
 * SNMP4J's USM when it sends for the user.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

public class USMUserEntry implements java.io.Serializable {

	/** The usmStats counters an engine reports a refused request with. */
	public static final SnmpOID UNSUPP_SEC_LEVEL_OID = new SnmpOID(".1.3.6.1.6.3.15.1.1.1.0");
	public static final SnmpOID UKN_USERNAMES_OID = new SnmpOID(".1.3.6.1.6.3.15.1.1.3.0");
	public static final SnmpOID UKN_ENGINEID_OID = new SnmpOID(".1.3.6.1.6.3.15.1.1.4.0");
	public static final SnmpOID DECRYPT_ERROR_OID = new SnmpOID(".1.3.6.1.6.3.15.1.1.6.0");

	private byte[] userName;
	private byte[] engineID;
	/** 0x14 none, 0x15 MD5, 0x16 SHA. */
	public int authProtocol = 0x14;
	public byte[] authPassword;
	public byte[] authKey;
	/** 0x33 none, 0x32 DES, 0x31/0x30/0x2F AES-128/192/256, 0x2E 3DES. */
	public int privProtocol = 0x33;
	public byte[] privPassword;
	public byte[] privKey;
	public boolean enableAdd;
	private byte securityLevel;
	private SnmpEngineEntry engineEntry;
	private int engineBoots;
	private int engineTime;
	private long localTime;

	public USMUserEntry(byte[] userName, byte[] engineID) {
		this.userName = userName;
		this.engineID = engineID;
	}

	/** The table key of a user of an engine. */
	public static Object getKey(byte[] userName, byte[] engineID) {
		StringBuffer sb = new StringBuffer(new String(userName)).append("##");
		for (int i = 0; engineID != null && i < engineID.length; i++)
			sb.append(String.format("%02x", engineID[i] & 0xff));
		return sb.toString();
	}

	Object getKey() {
		return getKey(userName, engineID);
	}

	public int getAuthProtocol() { return authProtocol; }
	public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
	public byte[] getAuthPassword() { return authPassword; }
	public void setAuthPassword(byte[] authPassword) { this.authPassword = authPassword; }
	public void setAuthKey(byte[] authKey) { this.authKey = authKey; }
	public int getPrivProtocol() { return privProtocol; }
	public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
	public byte[] getPrivPassword() { return privPassword; }
	public void setPrivPassword(byte[] privPassword) { this.privPassword = privPassword; }
	public void setPrivKey(byte[] privKey) { this.privKey = privKey; }
	/** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
	public byte getSecurityLevel() { return securityLevel; }
	public void setSecurityLevel(byte securityLevel) { this.securityLevel = securityLevel; }
	public SnmpEngineEntry getEngineEntry() { return engineEntry; }
	public void setEngineEntry(SnmpEngineEntry engineEntry) { this.engineEntry = engineEntry; }
	public int getEngineBoots() { return engineBoots; }
	public void setEngineBoots(int engineBoots) { this.engineBoots = engineBoots; }
	public int getEngineTime() { return engineTime; }
	public void setEngineTime(int engineTime) { this.engineTime = engineTime; }
	public void setSnmpEngineTime(int engineTime) { this.engineTime = engineTime; }
	public long getLocalTime() { return localTime; }
	public void setLocalTime(long localTime) { this.localTime = localTime; }

	/**
	 * Sends an authenticated request for the user to the engine (SNMP4J takes the engine's boots and time
	 * from its report) and fails when no response comes or the engine refuses the user.
	 */
	public void timeSynchronize(SnmpSession session, ProtocolOptions options) throws SnmpException {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setVersion(SnmpAPI.SNMP_VERSION_3);
		pdu.setCommand(SnmpAPI.GET_REQ_MSG);
		pdu.setProtocolOptions(options);
		pdu.setUserName(userName);
		pdu.setEngineID(engineID);
		pdu.getMsg().setSecurity(this, 3);
		pdu.addNull(new SnmpOID(".1.3.6.1.6.3.10.2.1.3.0"));
		SnmpPDU response = session.syncSend(pdu);
		if (response == null)
			throw new SnmpException("Time Synchronization failed: Request timed out");
		if (response.getCommand() == SnmpAPI.REPORT_MSG)
			throw new SnmpException("Time Synchronization failed: report " + response.getObjectID(0));
		localTime = System.currentTimeMillis();
		if (engineEntry != null)
			engineEntry.setLocalTime(localTime);
	}
}
