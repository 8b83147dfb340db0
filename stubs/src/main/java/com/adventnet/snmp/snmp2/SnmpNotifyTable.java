/*
 * Stand-in for the SNMP library's table of notification targets (snmpNotifyTable) (com.adventnet.snmp.snmp2.SnmpNotifyTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpNotifyTable extends StoredTable {
}
