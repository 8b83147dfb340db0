/*
 * Stand-in for the SNMP library's variable type (com.adventnet.snmp.snmp2.SnmpVar), which is not
 * served by any registry. It wraps an SNMP4J variable, which does the BER work.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * A value of a variable binding; the type tags are those of SnmpAPI (INTEGER 0x02, STRING 0x04 ...).
 */
public class SnmpVar implements java.io.Serializable {

	Variable var;

	SnmpVar(Variable var) {
		this.var = var;
	}

	/** Parses value as a variable of the given type tag. */
	public static SnmpVar createVariable(String value, byte type) throws SnmpException {
		if (value == null)
			throw new SnmpException("Null value for type " + type);
		try {
			switch (type) {
			case SnmpAPI.STRING:
				return new SnmpString(value);
			case SnmpAPI.OBJID:
				SnmpOID oid = new SnmpOID(value);
				if (oid.toValue() == null)
					throw new SnmpException("Invalid OID: " + value);
				return oid;
			case SnmpAPI.IPADDRESS:
				return new SnmpVar(new IpAddress(value));
			case SnmpAPI.NULLOBJ:
				return new SnmpVar(new org.snmp4j.smi.Null());
			default:
				Variable v = AbstractVariable.createFromSyntax(type & 0xff);
				if (!(v instanceof AssignableFromString) || v instanceof OctetString && type != SnmpAPI.OPAQUE)
					throw new SnmpException("Unsupported type: " + type);
				((AssignableFromString) v).setValue(value.trim());
				return wrap(v);
			}
		} catch (RuntimeException e) {
			throw new SnmpException("Invalid value for type " + type + ": " + value);
		}
	}

	/** Wraps an SNMP4J variable in the matching class. */
	static SnmpVar wrap(Variable v) {
		switch (v.getSyntax()) {
		case SMIConstants.SYNTAX_INTEGER32: return new SnmpInt(v);
		case SMIConstants.SYNTAX_OCTET_STRING: return new SnmpString(v);
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return new SnmpOID((OID) v);
		case SMIConstants.SYNTAX_COUNTER32: return new SnmpCounter(v);
		case SMIConstants.SYNTAX_TIMETICKS: return new SnmpTimeticks(v);
		case SMIConstants.SYNTAX_COUNTER64: return new SnmpCounter64(v);
		default: return new SnmpVar(v);
		}
	}

	Variable toVariable() {
		return var;
	}

	public byte getType() {
		return (byte) var.getSyntax();
	}

	/** Type name as the callers use it: INTEGER, STRING, OID, GAUGE, TIMETICKS, OPAQUE, IPADDRESS, COUNTER ... */
	public String getTypeString() {
		switch (var.getSyntax()) {
		case SMIConstants.SYNTAX_INTEGER32: return "INTEGER";
		case SMIConstants.SYNTAX_OCTET_STRING: return "STRING";
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return "OID";
		case SMIConstants.SYNTAX_IPADDRESS: return "IPADDRESS";
		case SMIConstants.SYNTAX_COUNTER32: return "COUNTER";
		case SMIConstants.SYNTAX_GAUGE32: return "GAUGE";
		case SMIConstants.SYNTAX_TIMETICKS: return "TIMETICKS";
		case SMIConstants.SYNTAX_OPAQUE: return "OPAQUE";
		case SMIConstants.SYNTAX_COUNTER64: return "COUNTER64";
		case SMIConstants.SYNTAX_NULL: return "NULL";
		case SMIConstants.EXCEPTION_NO_SUCH_OBJECT: return "NOSUCHOBJECT";
		case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE: return "NOSUCHINSTANCE";
		case SMIConstants.EXCEPTION_END_OF_MIB_VIEW: return "ENDOFMIBVIEW";
		default: return var.getSyntaxString();
		}
	}

	/** The content octets of the value (for a string: its bytes). */
	public byte[] toBytes() {
		try {
			ByteBuffer buf = ByteBuffer.allocate(var.getBERLength());
			var.encodeBER(new BEROutputStream(buf));
			BERInputStream in = new BERInputStream(ByteBuffer.wrap(buf.array()));
			int len = BER.decodeHeader(in, new BER.MutableByte(), false);
			byte[] out = new byte[len];
			in.read(out);
			return out;
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** Integer for INTEGER, Long for the unsigned types, String for strings, else the printed value. */
	public Object toValue() {
		if (var instanceof Integer32)
			return Integer.valueOf(((Integer32) var).getValue());
		if (var instanceof UnsignedInteger32 || var instanceof Counter64)
			return Long.valueOf(var.toLong());
		return toString();
	}

	public Object getVarObject() {
		return toValue();
	}

	@Override
	public String toString() {
		return var.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SnmpVar && var.equals(((SnmpVar) o).var);
	}

	@Override
	public int hashCode() {
		return var.hashCode();
	}
}
