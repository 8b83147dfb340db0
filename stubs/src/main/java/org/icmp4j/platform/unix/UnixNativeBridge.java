/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.platform.unix.UnixNativeBridge; no registry
 * serves it): ping of Linux/Unix (-c count, -W wait in whole seconds).
 */
package org.icmp4j.platform.unix;

import java.util.Arrays;
import java.util.List;

import org.icmp4j.platform.NativeBridge;

public class UnixNativeBridge extends NativeBridge {

	@Override
	protected List<String> getPingCommand(String host, long timeout) {
		return Arrays.asList("ping", "-c", "1", "-W", String.valueOf(Math.max(1, (timeout + 999) / 1000)), host);
	}
}
