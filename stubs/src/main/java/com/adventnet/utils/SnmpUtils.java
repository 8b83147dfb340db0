/*
 * Stand-in for the SNMP library's message lookup (com.adventnet.utils.SnmpUtils): the library's
 * messages are English text; no translations ship, so a message is its own text.
 */
package com.adventnet.utils;

public class SnmpUtils {

	public static String getString(String message) {
		return message;
	}
}
