/*
 * Models an IPv6 network as two 128-bit unsigned numbers, an address and a mask. The low and high
 * addresses come from bit operations on them, and each result is formatted back to text.
 */
package components.common.net;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv6 network from CIDR notation (address/prefix) or address and netmask.
 */
public class IPv6Network implements IPNetwork {

	/**
	 * All 128 bits set, used to trim masks to 128 bits and to invert them.
	 */
	private static final BigInteger all = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

	private final BigInteger address;
	private final BigInteger mask;

	public IPv6Network(String cidrNotation) {
		int pos = cidrNotation.indexOf('/');
		int prefix = pos < 0 ? 128 : Integer.parseInt(cidrNotation.substring(pos + 1).trim());
		address = toValue(pos < 0 ? cidrNotation : cidrNotation.substring(0, pos));
		// Example: prefix 64 shifts the ones left 64 places, and the and keeps only the upper 64
		// bits. Without a slash the prefix is 128, which gives a mask of all ones.
		mask = all.shiftLeft(128 - prefix).and(all);
	}

	public IPv6Network(String address, String netmask) {
		this.address = toValue(address);
		this.mask = toValue(netmask);
	}

	private static BigInteger toValue(String address) {
		String a = address.trim();
		int zone = a.indexOf('%');
		if (zone >= 0)
			a = a.substring(0, zone);
		try {
			return new BigInteger(1, InetAddress.getByName(a).getAddress());
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("Invalid IPv6 address: " + address, e);
		}
	}

	private static String format(BigInteger value) {
		byte[] raw = value.toByteArray();
		byte[] bytes = new byte[16];
		int n = Math.min(raw.length, 16);
		// toByteArray may add a leading zero sign byte or return fewer than 16 bytes, so only the
		// last 16 are kept, right-aligned.
		System.arraycopy(raw, raw.length - n, bytes, 16 - n, n);
		try {
			return InetAddress.getByAddress(bytes).getHostAddress();
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String getAddress() {
		return format(address);
	}

	@Override
	public String getNetmask() {
		return format(mask);
	}

	@Override
	public String getLowAddress() {
		return format(address.and(mask));
	}

	@Override
	public String getHighAddress() {
		return format(address.and(mask).or(mask.xor(all)));
	}
}
