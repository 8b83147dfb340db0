/*
 * Stand-in for the SNMP library's notification module (com.adventnet.snmp.snmp2.SnmpNotifyModule): the
 * tables that filter outgoing notifications.
 */
package com.adventnet.snmp.snmp2;

public class SnmpNotifyModule {

	SnmpNotifyTable notifyTable = new SnmpNotifyTable();
	SnmpNotifyFilterTable filterTable = new SnmpNotifyFilterTable();
	SnmpNotifyFilterProfileTable filterProfileTable = new SnmpNotifyFilterProfileTable();
	SnmpTargetParamsTable paramsTable = new SnmpTargetParamsTable();
}
