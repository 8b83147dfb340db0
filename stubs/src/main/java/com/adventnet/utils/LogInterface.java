/*
 * Stand-in for the library's log client type (com.adventnet.utils.LogInterface): where LogManager writes
 * the messages of the SNMP classes.
 */
package com.adventnet.utils;

public interface LogInterface {

	void logMessage(String message, int level);
}
