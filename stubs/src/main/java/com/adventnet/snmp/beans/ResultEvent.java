/*
 * Stand-in for the SNMP beans' result event (com.adventnet.snmp.beans.ResultEvent): a response PDU, with
 * the error text, error code and MIBs of the bean that got it.
 */
package com.adventnet.snmp.beans;

import java.util.EventObject;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpPDU;

public class ResultEvent extends EventObject {

	public boolean isError;

	private final SnmpPDU pdu;
	private final String error;
	private final int errorCode;
	private final MibOperations mibOps;

	public ResultEvent(Object source, SnmpPDU pdu) {
		this(source, pdu, null, 0, null);
	}

	public ResultEvent(Object source, SnmpPDU pdu, String error) {
		this(source, pdu, error, 0, null);
	}

	public ResultEvent(Object source, SnmpPDU pdu, MibOperations mibOps) {
		this(source, pdu, null, 0, mibOps);
	}

	public ResultEvent(Object source, SnmpPDU pdu, String error, MibOperations mibOps) {
		this(source, pdu, error, 0, mibOps);
	}

	public ResultEvent(Object source, SnmpPDU pdu, String error, int errorCode) {
		this(source, pdu, error, errorCode, null);
	}

	private ResultEvent(Object source, SnmpPDU pdu, String error, int errorCode, MibOperations mibOps) {
		super(source);
		this.pdu = pdu;
		this.error = error;
		this.errorCode = errorCode;
		this.mibOps = mibOps;
		this.isError = error != null && error.length() > 0;
	}
}
