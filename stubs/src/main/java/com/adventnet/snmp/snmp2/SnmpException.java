/*
 * Stand-in for the SNMP library's exception (com.adventnet.snmp.snmp2.SnmpException), with the texts of
 * the SNMP error statuses and v2 exception values taken from SNMP4J.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.PDU;
import org.snmp4j.smi.Null;

public class SnmpException extends Exception {

	public SnmpException() {
		super();
	}

	public SnmpException(String message) {
		super(message);
	}

	/** Text of an error status (0..18) or of a v2 exception tag (SnmpAPI.NOSUCHOBJECTEXP ...). */
	public static String exceptionString(int code) {
		switch (code) {
		case SnmpAPI.NOSUCHOBJECTEXP: return Null.noSuchObject.toString();
		case SnmpAPI.NOSUCHINSTANCEEXP: return Null.noSuchInstance.toString();
		case SnmpAPI.ENDOFMIBVIEWEXP: return Null.endOfMibView.toString();
		default: return PDU.toErrorStatusText(code);
		}
	}
}
