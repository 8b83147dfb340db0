/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.platform.NativeBridge; no registry serves
 * it): sends one echo request with the system ping command; the host answered when ping exits 0.
 */
package org.icmp4j.platform;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.icmp4j.IcmpPingRequest;
import org.icmp4j.IcmpPingResponse;

public abstract class NativeBridge {

	public void initialize() {
	}

	/**
	 * The ping command line for one echo request to host, waiting at most timeout milliseconds.
	 */
	protected abstract List<String> getPingCommand(String host, long timeout);

	public IcmpPingResponse executePingRequest(IcmpPingRequest request) {
		try {
			Process p = new ProcessBuilder(getPingCommand(request.getHost(), request.getTimeout()))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!p.waitFor(request.getTimeout() + 2000, TimeUnit.MILLISECONDS)) {
				p.destroyForcibly();
				return new IcmpPingResponse(false);
			}
			return new IcmpPingResponse(p.exitValue() == 0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
