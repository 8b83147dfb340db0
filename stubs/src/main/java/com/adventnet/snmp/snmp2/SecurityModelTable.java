/*
 * Stand-in for the SNMP library's table of a security model (com.adventnet.snmp.snmp2.SecurityModelTable),
 * e.g. the USM user table.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public abstract class SecurityModelTable extends StoredTable {

	boolean v3ConfigFlag;

	public void serialize(ObjectOutputStream out) throws IOException {
		out.writeObject(entries);
	}

	public void deSerialize(ObjectInputStream in) throws IOException, ClassNotFoundException {
		entries = (Hashtable) in.readObject();
	}

	public void setV3ConfigFlag(boolean flag) {
		this.v3ConfigFlag = flag;
	}
}
