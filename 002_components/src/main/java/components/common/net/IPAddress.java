package components.common.net;

/**
 * An IP address with its numeric value and neighbours.
 */
public interface IPAddress {

	String getAddress();

	int getValue();

	/**
	 * The neighbouring addresses one below and one above this one.
	 */
	IPAddress getNext();

	IPAddress getPrevious();
}
