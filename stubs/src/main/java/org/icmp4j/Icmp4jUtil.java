/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.Icmp4jUtil; no registry serves it). The
 * pings are done by the system ping command (see platform.NativeBridge), so nothing needs loading.
 */
package org.icmp4j;

public class Icmp4jUtil {

	public static void initialize() {
	}
}
