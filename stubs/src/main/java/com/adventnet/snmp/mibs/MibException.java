/*
 * Stand-in for the MIB library's exception (com.adventnet.snmp.mibs.MibException): syntax errors,
 * unresolved imports and other failures while loading MIB modules.
 */
package com.adventnet.snmp.mibs;

public class MibException extends Exception {

	public MibException() {
		super();
	}

	public MibException(String message) {
		super(message);
	}
}
