/*
 * Stand-in for the SNMP library's COUNTER64 value (com.adventnet.snmp.snmp2.SnmpCounter64), backed by SNMP4J's Counter64.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Variable;

public class SnmpCounter64 extends SnmpVar {

	SnmpCounter64(Variable v) {
		super(v);
	}

	/** The unsigned 64-bit value in the given radix. */
	public String toString(int radix) {
		return Long.toUnsignedString(((Counter64) var).getValue(), radix);
	}
}
