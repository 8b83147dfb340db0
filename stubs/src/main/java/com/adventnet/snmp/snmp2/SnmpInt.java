/*
 * Stand-in for the SNMP library's INTEGER value (com.adventnet.snmp.snmp2.SnmpInt), backed by SNMP4J's Integer32.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

public class SnmpInt extends SnmpVar {

	SnmpInt(Variable v) {
		super(v);
	}

	public int intValue() {
		return ((Integer32) var).getValue();
	}
}
