/*
 * Stand-in for the SNMP library's COUNTER value (com.adventnet.snmp.snmp2.SnmpCounter), backed by SNMP4J's Counter32.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Variable;

public class SnmpCounter extends SnmpVar {

	SnmpCounter(Variable v) {
		super(v);
	}
}
