/*
 * Stand-in for the SNMP library's TIMETICKS value (com.adventnet.snmp.snmp2.SnmpTimeticks), backed by SNMP4J's TimeTicks.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

public class SnmpTimeticks extends SnmpVar {

	SnmpTimeticks(Variable v) {
		super(v);
	}

	public SnmpTimeticks(long ticks) {
		super(new TimeTicks(ticks));
	}
}
