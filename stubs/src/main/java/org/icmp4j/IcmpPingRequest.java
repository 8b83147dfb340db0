/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.IcmpPingRequest; no registry serves it):
 * target host and timeout in milliseconds of one echo request.
 */
package org.icmp4j;

public class IcmpPingRequest {

	private String host;
	private long timeout = 1000;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
}
