/*
 * Stand-in for the MIB library's ModuleIdentity (com.adventnet.snmp.mibs.ModuleIdentity): a MODULE-IDENTITY
 * definition; MibOperations fills in its named and numbered OID once the module is resolved.
 */
package com.adventnet.snmp.mibs;

public class ModuleIdentity implements java.io.Serializable {

	String name;
	public String OIDString;
	public String numOid;

	ModuleIdentity(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
