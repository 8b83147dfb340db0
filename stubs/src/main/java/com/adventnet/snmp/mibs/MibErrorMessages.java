/*
 * Stand-in for the MIB library's error message (com.adventnet.snmp.mibs.MibErrorMessages): one error
 * code with its message, as kept per module in MIBParser.errMsgTable.
 */
package com.adventnet.snmp.mibs;

public class MibErrorMessages {

	/** Error code for an object whose parent, syntax or imported symbol is not defined. */
	public static final byte UNRESOLVED = 1;

	byte errorNo;
	String message;

	public MibErrorMessages(byte errorNo, String message) {
		this.errorNo = errorNo;
		this.message = message;
	}

	public int getErrorNo() {
		return errorNo & 0xff;
	}

	public String getType() {
		return errorNo == UNRESOLVED ? "Error: " : "Warning: ";
	}

	public String getErrorMessage() {
		return errorNo == UNRESOLVED ? "undefined symbols" : "check " + errorNo + " failed";
	}
}
