/*
 * Stand-in for the SNMP library's extension of the target address table (com.adventnet.snmp.snmp2.SnmpTargetAddrExtTable).
 */
package com.adventnet.snmp.snmp2;

public class SnmpTargetAddrExtTable extends StoredTable {

	private final SnmpTargetAddrTable addrTable;

	public SnmpTargetAddrExtTable(SnmpTargetAddrTable addrTable) {
		this.addrTable = addrTable;
	}
}
