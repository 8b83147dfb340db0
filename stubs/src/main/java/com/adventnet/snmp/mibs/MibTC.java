/*
 * Stand-in for the MIB library's textual convention (com.adventnet.snmp.mibs.MibTC): a named type
 * defined in a module ("Name ::= TEXTUAL-CONVENTION ..." or "Name ::= Type").
 */
package com.adventnet.snmp.mibs;

public class MibTC extends LeafSyntax {

	String displayHint = "";

	MibTC(String name, LeafSyntax syntax) {
		super(name);
		this.syntax = syntax;
	}

	public String getDisplayHint() {
		return displayHint;
	}
}
