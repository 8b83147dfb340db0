/*
 * Stand-in for the MIB library's ObjectGroup (com.adventnet.snmp.mibs.ObjectGroup): an OBJECT-GROUP
 * definition; MibOperations fills in its named and numbered OID once the module is resolved.
 */
package com.adventnet.snmp.mibs;

public class ObjectGroup implements java.io.Serializable {

	String name;
	public String OIDString;
	public String numOid;

	ObjectGroup(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
