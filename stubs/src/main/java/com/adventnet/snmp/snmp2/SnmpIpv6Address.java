/*
 * Stand-in for the SNMP library's InetAddress (IPv6) string value (com.adventnet.snmp.snmp2.SnmpIpv6Address):
 * an OCTET STRING of 16 address octets, optionally followed by a 4-octet zone index.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SnmpIpv6Address extends SnmpString {

	public SnmpIpv6Address(byte[] value) throws UnknownHostException {
		super(value);
		if (value.length != 16 && value.length != 16 + 4)
			throw new UnknownHostException("Invalid IPv6 address length: " + value.length);
	}

	@Override
	public String toString() {
		byte[] b = toBytes();
		try {
			String s = InetAddress.getByAddress(Arrays.copyOf(b, 16)).getHostAddress();
			if (b.length == 16 + 4)
				s += "%" + (((b[16] & 0xff) << 24) | ((b[16 + 1] & 0xff) << 16) | ((b[16 + 2] & 0xff) << 8) | (b[16 + 3] & 0xff));
			return s;
		} catch (UnknownHostException e) {
			return "";
		}
	}
}
