/*
 * Stand-in for the MIB library's NotificationGroup (com.adventnet.snmp.mibs.NotificationGroup): a NOTIFICATION-GROUP
 * definition; MibOperations fills in its named and numbered OID once the module is resolved.
 */
package com.adventnet.snmp.mibs;

public class NotificationGroup implements java.io.Serializable {

	String name;
	public String OIDString;
	public String numOid;

	NotificationGroup(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
