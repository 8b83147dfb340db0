/*
 * Stand-in for the SNMP beans' property listener type (com.adventnet.snmp.beans.SnmpPropertyListener).
 */
package com.adventnet.snmp.beans;

public interface SnmpPropertyListener {

	void snmpPropertyChanged(SnmpPropertyChangeEvent event);
}
