/*
 * Stand-in for the MIB library's value range list (com.adventnet.snmp.mibs.RangeList): the ranges
 * (or sizes) a syntax allows, as written in a MIB "(a..b | c)" constraint.
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class RangeList implements java.io.Serializable {

	/** True for the ranges of the built-in syntaxes. */
	public boolean preDefinedRange = false;

	boolean isSize;
	Vector ranges = new Vector();

	public RangeList(int capacity, boolean isSize) {
		ranges = new Vector(capacity);
		this.isSize = isSize;
	}

	public void addRange(int a, int b) {
		addRange((long) a, (long) b);
	}

	/** The two ends may come in either order. */
	public void addRange(long a, long b) {
		ranges.addElement(new long[] { Math.min(a, b), Math.max(a, b) });
	}

	boolean contains(long v) {
		for (int i = 0; i < ranges.size(); i++) {
			long[] r = (long[]) ranges.elementAt(i);
			if (v >= r[0] && v <= r[1])
				return true;
		}
		return ranges.isEmpty();
	}

	/** The single fixed size, or -1. */
	int fixedSize() {
		if (ranges.size() != 1)
			return -1;
		long[] r = (long[]) ranges.elementAt(0);
		return r[0] == r[1] ? (int) r[0] : -1;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ranges.size(); i++) {
			long[] r = (long[]) ranges.elementAt(i);
			sb.append(i > 0 ? " | " : "").append(r[0] == r[1] ? "" + r[0] : r[0] + ".." + r[1]);
		}
		return isSize ? "(SIZE (" + sb + "))" : "(" + sb + ")";
	}
}
