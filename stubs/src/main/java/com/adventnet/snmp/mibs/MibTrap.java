/*
 * Stand-in for the MIB library's SMIv1 trap (com.adventnet.snmp.mibs.MibTrap): a TRAP-TYPE
 * definition, its ENTERPRISE and its trap number.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.Vector;

public class MibTrap implements java.io.Serializable {

	String name;
	String enterpriseName;
	SnmpOID enterprise;
	int value;
	Vector variables = new Vector();

	MibTrap(String name) {
		this.name = name;
	}

	public SnmpOID getEnterprise() {
		return enterprise;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
