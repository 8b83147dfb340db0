/*
 * Stand-in for the MIB library's DateAndTime value (com.adventnet.snmp.mibs.SnmpDateAndTime): the
 * SNMPv2-TC DateAndTime octets (year(2) month day hour min sec deci [dir hrs mins]) and their text
 * form "yyyy-m-d,h:m:s.d[,+h:m]".
 */
package com.adventnet.snmp.mibs;

public class SnmpDateAndTime {

	private int[] f;

	public SnmpDateAndTime(byte[] b) {
		if (b == null || (b.length != 8 && b.length != 11))
			throw new IllegalArgumentException("DateAndTime needs 8 or 11 octets");
		f = new int[b.length - 1];
		f[0] = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		for (int i = 2; i < b.length; i++)
			f[i - 1] = b[i] & 0xff;
		if (f[1] < 1 || f[1] > 12 || f[2] < 1 || f[2] > 31 || f[3] > 23 || f[4] > 59 || f[5] > 60 || f[6] > 9)
			throw new IllegalArgumentException("Invalid DateAndTime");
	}

	public SnmpDateAndTime(String s) {
		String[] p = s.trim().split("[-,:.]");
		if (p.length != 7 && p.length != 9)
			throw new IllegalArgumentException("Invalid DateAndTime " + s);
		f = new int[p.length == 9 ? 10 : 7];
		for (int i = 0; i < 7; i++)
			f[i] = Integer.parseInt(p[i]);
		if (p.length == 9) {
			f[7] = p[7].startsWith("-") ? '-' : '+';
			f[8] = Math.abs(Integer.parseInt(p[7]));
			f[9] = Integer.parseInt(p[8]);
		}
		if (f[1] < 1 || f[1] > 12 || f[2] < 1 || f[2] > 31 || f[3] > 23 || f[4] > 59 || f[5] > 60 || f[6] > 9)
			throw new IllegalArgumentException("Invalid DateAndTime " + s);
	}

	@Override
	public String toString() {
		String s = f[0] + "-" + f[1] + "-" + f[2] + "," + f[3] + ":" + f[4] + ":" + f[5] + "." + f[6];
		return f.length > 7 ? s + "," + (char) f[7] + f[8] + ":" + f[9] : s;
	}
}
