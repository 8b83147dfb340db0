/*
 * Stand-in for the SNMP library's SNMPv3 message header (com.adventnet.snmp.snmp2.Snmp3Message): the
 * message ID, maximum message size and security entry that a v3 PDU goes out with, and for a received
 * message whether its authentication failed.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.snmp.snmp2.usm.USMUserEntry;

public class Snmp3Message implements java.io.Serializable {

	private int msgID;
	private int msgMaxSize = 65535;
	private boolean authenticationFailed;
	USMUserEntry userEntry;
	int securityModel = 3;

	Snmp3Message() {
	}

	Snmp3Message(boolean authenticationFailed) {
		this.authenticationFailed = authenticationFailed;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgMaxSize() {
		return msgMaxSize;
	}

	public void setMsgMaxSize(int msgMaxSize) {
		this.msgMaxSize = msgMaxSize;
	}

	public boolean isAuthenticationFailed() {
		return authenticationFailed;
	}

	/** The user entry (and security model) the message is secured with. */
	public void setSecurity(USMUserEntry userEntry, int securityModel) {
		this.userEntry = userEntry;
		this.securityModel = securityModel;
	}
}
