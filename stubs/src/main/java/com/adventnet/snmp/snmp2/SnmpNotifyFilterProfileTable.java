/*
 * Stand-in for the SNMP library's table of notification filter profiles (snmpNotifyFilterProfileTable) (com.adventnet.snmp.snmp2.SnmpNotifyFilterProfileTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpNotifyFilterProfileTable extends StoredTable {
}
