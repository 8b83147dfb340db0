/*
 * Static helpers for name resolution and blank-text checks, used by requests and the trap
 * receiver.
 */
package components.snmp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class SnmpUtils {
	/**
	 * Returns the address text, or null when the name cannot be resolved.
	 */
	public static String getIPAddress(String address) {
		String result = null;
		try {
			InetAddress addr = InetAddress.getByName(address);
			result = addr.getHostAddress();
		} catch (UnknownHostException e) {
		}
		return result;
	}

	/**
	 * Gives the canonical name only for IPv4 results; IPv6 results and failed lookups give null.
	 */
	public static String getHostname(String address) {
		String result = null;
		try {
			InetAddress addr = Inet4Address.getByName(address);
			if (addr instanceof Inet4Address) {
				result = addr.getCanonicalHostName();
			}

		} catch (UnknownHostException e) {
		}
		return result;
	}

	public static boolean isNullOrEmpty(String string) {
		if (string == null) {
			return true;
		}
		// Whitespace-only text such as "  " also counts as empty.
		if (string.trim().isEmpty()) {
			return true;
		}
		return false;
	}
}
