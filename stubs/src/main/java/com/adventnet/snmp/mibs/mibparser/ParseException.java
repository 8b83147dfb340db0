/*
 * Stand-in for the MIB library's parser exception (com.adventnet.snmp.mibs.mibparser.ParseException).
 */
package com.adventnet.snmp.mibs.mibparser;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
