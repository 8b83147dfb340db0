/*
 * Stand-in for the MIB library's syntax class (com.adventnet.snmp.mibs.LeafSyntax): the SYNTAX of a
 * MIB object or textual convention, with its BER type, named numbers and range. Written from the
 * calls in MibOperations and the beans.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Enumeration;
import java.util.Hashtable;

public class LeafSyntax implements java.io.Serializable {

	String name;
	byte type = -1;
	String equivname;
	LeafSyntax syntax;
	RangeList range;
	Hashtable labels;

	/** A built-in syntax; its name gives its BER type. */
	public LeafSyntax(int code, String name, RangeList range) {
		this.name = name;
		this.range = range;
		this.equivname = name;
		this.type = baseType(name);
	}

	/** A syntax as written in a module; its type comes from the syntax it refers to (see resolve). */
	LeafSyntax(String name) {
		this.name = name;
	}

	static byte baseType(String name) {
		if (name.equals("INTEGER") || name.equals("Integer32"))
			return 2;
		if (name.equals("OCTET STRING") || name.equals("BITS"))
			return 4;
		if (name.equals("OBJECT IDENTIFIER"))
			return 6;
		if (name.equals("NULL"))
			return 5;
		if (name.equals("IpAddress") || name.equals("NetworkAddress"))
			return 64;
		if (name.startsWith("Counter"))
			return (byte) (name.equals("Counter64") ? 70 : 65);
		if (name.startsWith("Gauge") || name.equals("Unsigned32"))
			return 66;
		if (name.equals("TimeTicks"))
			return 67;
		if (name.equals("Opaque"))
			return 68;
		return (byte) (name.equals("NsapAddress") ? 69 : -1);
	}

	/** Links this syntax to the one it is derived from; false while that is not known. */
	boolean resolve(LeafSyntax base) {
		if (type != -1)
			return true;
		if (base == null || base == this || base.type == -1)
			return false;
		syntax = base;
		type = base.type;
		equivname = base.equivname;
		if (range == null)
			range = base.range;
		return true;
	}

	public String getName() {
		return name;
	}

	public byte getType() {
		return type;
	}

	public String getEquivname() {
		return equivname;
	}

	/** The syntax this one is derived from (null for a built-in one). */
	public LeafSyntax getSyntax() {
		return syntax;
	}

	public boolean isEnumerated() {
		return labels != null || (syntax != null && syntax.isEnumerated());
	}

	/** The label of a named number (or BITS position), or null. */
	public String getLabel(int value) {
		if (labels != null)
			return (String) labels.get(new Integer(value));
		return syntax == null ? null : syntax.getLabel(value);
	}

	/** The largest size allowed, 0 if there is no size constraint. */
	public int getSize() {
		if (range == null || !range.isSize || range.preDefinedRange)
			return 0;
		long max = 0;
		for (int i = 0; i < range.ranges.size(); i++)
			max = Math.max(max, ((long[]) range.ranges.elementAt(i))[1]);
		return (int) max;
	}

	public boolean isFixedLen() {
		return range != null && range.isSize && range.fixedSize() >= 0;
	}

	/** Converts a value (a label is taken for its number) into a variable of this syntax. */
	public SnmpVar createVariable(String value) throws SnmpException {
		if (type == -1)
			throw new SnmpException("Unresolved syntax " + name);
		if (value != null && type == 2 && isEnumerated() && !value.trim().matches("-?\\d+")) {
			Integer n = labelValue(value.trim());
			if (n == null)
				throw new SnmpException("Invalid label " + value + " for " + name);
			value = n.toString();
		}
		SnmpVar var = SnmpVar.createVariable(value, type);
		if (type == 2 && range != null && !range.contains(Long.parseLong(value.trim())))
			throw new SnmpException("Value " + value + " out of range " + range);
		return var;
	}

	private Integer labelValue(String label) {
		for (LeafSyntax s = this; s != null; s = s.syntax) {
			if (s.labels == null)
				continue;
			for (Enumeration e = s.labels.keys(); e.hasMoreElements();) {
				Integer k = (Integer) e.nextElement();
				if (label.equals(s.labels.get(k)))
					return k;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return range == null || range.preDefinedRange ? name : name + " " + range;
	}
}
