/*
 * Stand-in for the MIB library's SEQUENCE type (com.adventnet.snmp.mibs.Sequence): the row type of
 * a table, "Name ::= SEQUENCE { column Type, ... }".
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class Sequence implements java.io.Serializable {

	String name;
	Vector elements = new Vector();
	Vector types = new Vector();

	Sequence(String name) {
		this.name = name;
	}

	/** The column names, in order. */
	public Vector getElements() {
		return elements;
	}

	/** The type names of the columns, in the same order. */
	public Vector getTypes() {
		return types;
	}
}
