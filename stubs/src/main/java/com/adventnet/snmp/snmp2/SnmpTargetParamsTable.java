/*
 * Stand-in for the SNMP library's table of target parameters (snmpTargetParamsTable) (com.adventnet.snmp.snmp2.SnmpTargetParamsTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpTargetParamsTable extends StoredTable {
}
