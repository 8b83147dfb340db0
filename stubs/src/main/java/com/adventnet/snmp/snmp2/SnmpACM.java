/*
 * Stand-in for the SNMP library's access control model type (com.adventnet.snmp.snmp2.SnmpACM); no model
 * class is present here, so ACMProvider holds none.
 */
package com.adventnet.snmp.snmp2;

public abstract class SnmpACM extends StoredTable {
}
