/*
 * Stand-in for the SNMP beans' table listener type (com.adventnet.snmp.beans.SnmpTableListener).
 */
package com.adventnet.snmp.beans;

public interface SnmpTableListener {

	void tableChanged(SnmpTableEvent event);
}
