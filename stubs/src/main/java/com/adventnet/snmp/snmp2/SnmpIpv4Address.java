/*
 * Stand-in for the SNMP library's InetAddress (IPv4) string value (com.adventnet.snmp.snmp2.SnmpIpv4Address):
 * an OCTET STRING of 4 address octets, optionally followed by a 4-octet zone index.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SnmpIpv4Address extends SnmpString {

	public SnmpIpv4Address(byte[] value) throws UnknownHostException {
		super(value);
		if (value.length != 4 && value.length != 4 + 4)
			throw new UnknownHostException("Invalid IPv4 address length: " + value.length);
	}

	@Override
	public String toString() {
		byte[] b = toBytes();
		try {
			String s = InetAddress.getByAddress(Arrays.copyOf(b, 4)).getHostAddress();
			if (b.length == 4 + 4)
				s += "%" + (((b[4] & 0xff) << 24) | ((b[4 + 1] & 0xff) << 16) | ((b[4 + 2] & 0xff) << 8) | (b[4 + 3] & 0xff));
			return s;
		} catch (UnknownHostException e) {
			return "";
		}
	}
}
