/*
 * Stand-in for the SNMP library's table of target addresses (snmpTargetAddrTable) (com.adventnet.snmp.snmp2.SnmpTargetAddrTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpTargetAddrTable extends StoredTable {
}
