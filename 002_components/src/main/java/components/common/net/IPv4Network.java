package components.common.net;

import org.apache.commons.net.util.SubnetUtils;

/**
 * An IPv4 network from CIDR notation or address and netmask (commons-net SubnetUtils).
 */
public class IPv4Network implements IPNetwork {

	private final SubnetUtils subnet;

	public IPv4Network(String cidrNotation) {
		// SubnetUtils throws IllegalArgumentException for malformed input, such as a missing
		// "/prefix".
		subnet = new SubnetUtils(cidrNotation);
	}

	public IPv4Network(String address, String netmask) {
		subnet = new SubnetUtils(address, netmask);
	}

	/**
	 * @param inclusive count the network and broadcast address as hosts
	 */
	public void setInclusiveHostCount(boolean inclusive) {
		// SubnetUtils leaves network and broadcast out by default, so low and high are the first
		// and last usable host. When inclusive, low and high are the network and broadcast
		// addresses.
		subnet.setInclusiveHostCount(inclusive);
	}

	@Override
	public String getAddress() {
		return subnet.getInfo().getAddress();
	}

	@Override
	public String getNetmask() {
		return subnet.getInfo().getNetmask();
	}

	@Override
	public String getLowAddress() {
		return subnet.getInfo().getLowAddress();
	}

	@Override
	public String getHighAddress() {
		return subnet.getInfo().getHighAddress();
	}
}
