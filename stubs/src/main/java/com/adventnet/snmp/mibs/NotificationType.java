/*
 * Stand-in for the MIB library's NotificationType (com.adventnet.snmp.mibs.NotificationType): a
 * NOTIFICATION-TYPE definition; MibOperations fills in its named and numbered OID once the module is
 * resolved.
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class NotificationType implements java.io.Serializable {

	String name;
	Vector objects = new Vector();
	public String OIDString;
	public String numOid;

	NotificationType(String name) {
		this.name = name;
	}

	public String getNumberedOIDString() {
		return numOid;
	}

	@Override
	public String toString() {
		return name;
	}
}
