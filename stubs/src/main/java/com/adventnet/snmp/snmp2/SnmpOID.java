/*
 * Stand-in for the SNMP library's OBJECT IDENTIFIER (com.adventnet.snmp.snmp2.SnmpOID), backed by
 * SNMP4J's OID. Printed with a leading dot; a string without one is relative to SnmpAPI.Standard_Prefix.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar {

	private String text;

	SnmpOID(OID oid) {
		super(oid);
	}

	public SnmpOID(int[] oid) {
		super(oid == null ? null : new OID(oid));
	}

	/** Parses a dotted numeric OID; an unparsable string gives an OID whose toValue() is null. */
	public SnmpOID(String oid) {
		super(parse(oid));
		text = oid;
	}

	private static OID parse(String s) {
		if (s == null)
			return null;
		s = s.trim();
		if (!s.startsWith("."))
			s = SnmpAPI.Standard_Prefix + s;
		if (!s.matches("(\\.\\d+)+"))
			return null;
		try {
			int[] v = new OID(s.substring(1)).getValue();
			for (int i : v)
				if (i < 0)
					return null;
			return new OID(v);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The sub-identifiers, or null for an invalid OID. */
	@Override
	public Object toValue() {
		return toIntArray();
	}

	public int[] toIntArray() {
		return var == null ? null : ((OID) var).getValue();
	}

	@Override
	public String toString() {
		return var == null ? text : "." + var.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SnmpOID && String.valueOf(toString()).equals(String.valueOf(o.toString()));
	}

	@Override
	public int hashCode() {
		return String.valueOf(toString()).hashCode();
	}
}
