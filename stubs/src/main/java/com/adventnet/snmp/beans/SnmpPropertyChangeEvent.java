/*
 * Stand-in for the SNMP beans' property change event (com.adventnet.snmp.beans.SnmpPropertyChangeEvent):
 * which property of a bean changed, and its new value.
 */
package com.adventnet.snmp.beans;

import java.util.EventObject;

public class SnmpPropertyChangeEvent extends EventObject {

	public static final int HOSTNAME = 1;
	public static final int PORT = 2;
	public static final int COMMUNITY = 3;
	public static final int WRITECOMMUNITY = 4;
	public static final int TIMEOUT = 5;
	public static final int RETRIES = 6;
	public static final int VERSION = 7;
	public static final int OBJECTID = 8;
	public static final int MAXREPETITIONS = 9;
	public static final int NONREPEATERS = 10;
	public static final int PRINCIPAL = 11;
	public static final int AUTHPROTOCOL = 12;
	public static final int AUTHPASSWORD = 13;
	public static final int PRIVPROTOCOL = 14;
	public static final int PRIVPASSWORD = 15;
	public static final int CONTEXTNAME = 16;
	public static final int CONTEXTID = 17;

	private final int property;
	private final Object value;

	public SnmpPropertyChangeEvent(Object source, int property, Object value) {
		super(source);
		this.property = property;
		this.value = value;
	}
}
