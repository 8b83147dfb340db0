package components.common.net;

import java.net.InetAddress;

/**
 * A range of IP addresses from start to end, walked with a cursor.
 */
public interface IPRange {

	IPAddress getStartIp();

	void setStartIp(IPAddress startIp);

	IPAddress getEndIp();

	void setEndIp(IPAddress endIp);

	/**
	 * curIp is the cursor that the walking methods below read and move between startIp and endIp.
	 */
	IPAddress getCurIp();

	void setCurIp(IPAddress curIp);

	int getRemaining();

	int getValue();

	IPAddress getFirst();

	void resetCurIp();

	IPAddress getCurrent();

	IPAddress getNext();

	InetAddress getAddress();

	InetAddress getNextAddress();

	boolean contains(String ipAddress);
}
