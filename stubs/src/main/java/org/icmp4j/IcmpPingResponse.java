/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.IcmpPingResponse; no registry serves it):
 * whether the echo request got an answer.
 */
package org.icmp4j;

public class IcmpPingResponse {

	private boolean successFlag;

	public IcmpPingResponse(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public boolean getSuccessFlag() {
		return successFlag;
	}
}
