/*
 * Stand-in for the MIB library's ModuleCompliance (com.adventnet.snmp.mibs.ModuleCompliance): a MODULE-COMPLIANCE
 * definition; MibOperations fills in its named and numbered OID once the module is resolved.
 */
package com.adventnet.snmp.mibs;

public class ModuleCompliance implements java.io.Serializable {

	String name;
	public String OIDString;
	public String numOid;

	ModuleCompliance(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
