/*
 * Stand-in for the SNMP beans' complete-response holder (com.adventnet.snmp.beans.SnmpResultObject): the
 * varbinds received, the errors per OID and the success code.
 */
package com.adventnet.snmp.beans;

import java.util.Hashtable;
import java.util.Vector;

public class SnmpResultObject {

	private Vector result;
	private Hashtable errorResult;
	private Integer successCode;

	public void setResult(Vector result) {
		this.result = result;
	}

	public void setErrorResult(Hashtable errorResult) {
		this.errorResult = errorResult;
	}

	public void setSuccessCode(Integer successCode) {
		this.successCode = successCode;
	}
}
