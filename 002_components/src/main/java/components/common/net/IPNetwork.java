package components.common.net;

/**
 * An IP network: an address of it, its netmask and its lowest and highest host address.
 */
public interface IPNetwork {

	String getAddress();

	String getNetmask();

	/**
	 * The host address bounds, as text.
	 */
	String getLowAddress();

	String getHighAddress();
}
