/*
 * Stand-in for the SNMP library's snmp group statistics (com.adventnet.snmp.snmp2.SnmpGroup) of one local
 * address and port: the messages that could not be decoded (snmpInASNParseErrs), counted by the session
 * from SNMP4J's counter events.
 */
package com.adventnet.snmp.snmp2;

public class SnmpGroup implements java.io.Serializable {

	private long snmpInASNParseErrs;

	SnmpGroup() {
	}

	synchronized void incrementInASNParseErrs() {
		snmpInASNParseErrs++;
	}

	public synchronized long getSnmpInASNParseErrs() {
		return snmpInASNParseErrs;
	}
}
