/*
 * Stand-in for the MIB library's parsing-level table (com.adventnet.snmp.mibs.MibParserConstants):
 * the check codes enabled for each parsing level (LENIENT 0 ... CRITICAL 3). Levels start without
 * checks; registerParsingLevel/addChecks/removeChecks change them.
 */
package com.adventnet.snmp.mibs;

public class MibParserConstants implements java.io.Serializable {

	private byte[][] checks = new byte[4][0];
	private byte[][] removed = new byte[4][0];

	public void registerParsingLevel(byte[] levelChecks, byte level) {
		checks[level] = levelChecks == null ? new byte[0] : (byte[]) levelChecks.clone();
		removed[level] = new byte[0];
	}

	public void addChecks(byte[] add, byte level) {
		for (int i = 0; i < add.length; i++)
			if (!contains(checks[level], add[i]))
				checks[level] = append(checks[level], add[i]);
	}

	public void removeChecks(byte[] remove, byte level) {
		byte[] kept = new byte[0];
		for (int i = 0; i < checks[level].length; i++)
			if (!contains(remove, checks[level][i]))
				kept = append(kept, checks[level][i]);
		checks[level] = kept;
		for (int i = 0; i < remove.length; i++)
			if (!contains(removed[level], remove[i]))
				removed[level] = append(removed[level], remove[i]);
	}

	public byte[] getChecks(byte level) {
		return checks[level];
	}

	public byte[] getRemoveChecks(byte level) {
		return removed[level];
	}

	static boolean contains(byte[] a, byte b) {
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i] == b)
				return true;
		return false;
	}

	private static byte[] append(byte[] a, byte b) {
		byte[] n = new byte[a.length + 1];
		System.arraycopy(a, 0, n, 0, a.length);
		n[a.length] = b;
		return n;
	}
}
