/*
 * Stand-in for the SNMP beans' data failure (com.adventnet.snmp.beans.DataException): a request that
 * cannot be made from the data given.
 */
package com.adventnet.snmp.beans;

public class DataException extends Exception {

	public DataException(String message) {
		super(message);
	}
}
