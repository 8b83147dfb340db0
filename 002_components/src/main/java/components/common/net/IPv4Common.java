/*
 * Converts dotted IPv4 text to a packed int, high octet first, and back through toArray and
 * format.
 */
package components.common.net;

/**
 * Conversions between dotted IPv4 text, its four octets and its int value.
 */
public class IPv4Common {

	protected int toInteger(String address) {
		String[] parts = address.trim().split("\\.");
		if (parts.length != 4)
			throw new IllegalArgumentException("Invalid IPv4 address: " + address);
		int value = 0;
		for (String part : parts) {
			int octet = Integer.parseInt(part);
			if (octet < 0 || octet > 255)
				throw new IllegalArgumentException("Invalid IPv4 address: " + address);
			value = (value << 8) | octet;
		}
		return value;
	}

	protected int[] toArray(int value) {
		return new int[] { (value >>> 24) & 0xff, (value >>> 16) & 0xff, (value >>> 8) & 0xff, value & 0xff };
	}

	protected String format(int[] octets) {
		return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3];
	}
}
