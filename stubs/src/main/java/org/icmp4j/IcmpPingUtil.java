/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.IcmpPingUtil; no registry serves it).
 */
package org.icmp4j;

public class IcmpPingUtil {

	public static IcmpPingRequest createIcmpPingRequest() {
		return new IcmpPingRequest();
	}
}
