/*
 * Stand-in for the MIB library's textual convention (com.adventnet.snmp.mibs.MibTC): a named type
 * defined in a module ("Name ::= TEXTUAL-CONVENTION ..." or "Name ::= Type").
 */
package com.adventnet.snmp.mibs;

public class MibTC extends LeafSyntax {

	String displayHint = "";
	String status;
	String description;

	MibTC(String name, LeafSyntax syntax) {
		super(name);
		this.syntax = syntax;
		this.labels = syntax.labels;
		this.range = syntax.range;
	}

	@Override
	boolean resolve(MibOperations mibOps) {
		if (type != -1)
			return true;
		if (!syntax.resolve(mibOps))
			return false;
		type = syntax.type;
		equivname = syntax.equivname;
		if (range == null)
			range = syntax.range;
		return true;
	}

	public String getDisplayHint() {
		return displayHint;
	}
}
