/*
 * Represents an IPv4 address as a single int, converting from and to text through the IPv4Common
 * helpers; equality, hashing and neighbouring addresses all work on that int.
 */
package components.common.net;

/**
 * IPv4 Address representation class.
 * <p>
 * Instances of this class are immutable.
 */
public class IPv4Address extends IPv4Common implements IPAddress {
	private final int address;

	public IPv4Address(int address) {
		this.address = address;
	}

	public IPv4Address(String address) {
		this.address = toInteger(address);
	}

	@Override
	public String getAddress() {
		return format(toArray(this.address));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IPv4Address) {
			if (address == ((IPv4Address) obj).address)
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return address;
	}

	@Override
	public int getValue() {
		return address;
	}

	/**
	 * Plain int arithmetic wraps, so the address after value Integer.MAX_VALUE has value
	 * Integer.MIN_VALUE, and getPrevious wraps the other way.
	 */
	@Override
	public IPAddress getNext() {
		return new IPv4Address(address + 1);
	}

	@Override
	public IPAddress getPrevious() {
		return new IPv4Address(address - 1);
	}
}
