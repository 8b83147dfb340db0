/*
 * Stand-in for the SNMP library's table of notification filters (snmpNotifyFilterTable) (com.adventnet.snmp.snmp2.SnmpNotifyFilterTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpNotifyFilterTable extends StoredTable {
}
