/*
 * Stand-in for the SNMP library's USM user table (com.adventnet.snmp.snmp2.usm.USMUserTable): the users
 * SnmpSession sends SNMPv3 requests for, keyed by user name and engine ID.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SecurityModelTable;

public class USMUserTable extends SecurityModelTable {

	/** Adds the entry; false if the user of that engine is there already. */
	public boolean addEntry(USMUserEntry entry) {
		if (entries.containsKey(entry.getKey()))
			return false;
		entries.put(entry.getKey(), entry);
		return true;
	}

	/** Replaces the entry of the user of that engine; false if there is none. */
	public boolean modifyEntry(USMUserEntry entry) {
		if (!entries.containsKey(entry.getKey()))
			return false;
		entries.put(entry.getKey(), entry);
		return true;
	}

	public void removeEntry(USMUserEntry entry) {
		entries.remove(entry.getKey());
	}

	public Object getEntry(Object key) {
		return entries.get(key);
	}

	public USMUserEntry getEntry(byte[] userName, byte[] engineID) {
		return (USMUserEntry) entries.get(USMUserEntry.getKey(userName, engineID));
	}
}
