/*
 * Stand-in for the SNMP library's OCTET STRING value (com.adventnet.snmp.snmp2.SnmpString), backed by
 * SNMP4J's OctetString. Text conversions use SnmpAPI.ENCODING.
 */
package com.adventnet.snmp.snmp2;

import java.io.UnsupportedEncodingException;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar {

	SnmpString(Variable v) {
		super(v);
	}

	public SnmpString(byte[] value) {
		super(new OctetString(value));
	}

	public SnmpString(String value) {
		super(new OctetString(encode(value)));
	}

	private static byte[] encode(String value) {
		try {
			return SnmpAPI.ENCODING == null ? value.getBytes() : value.getBytes(SnmpAPI.ENCODING);
		} catch (UnsupportedEncodingException e) {
			return value.getBytes();
		}
	}

	@Override
	public byte[] toBytes() {
		return ((OctetString) var).getValue();
	}

	/** The octets as hex pairs separated by colons. */
	public String toByteString() {
		return ((OctetString) var).toHexString();
	}

	@Override
	public String toString() {
		try {
			return SnmpAPI.ENCODING == null ? new String(toBytes()) : new String(toBytes(), SnmpAPI.ENCODING);
		} catch (UnsupportedEncodingException e) {
			return new String(toBytes());
		}
	}
}
