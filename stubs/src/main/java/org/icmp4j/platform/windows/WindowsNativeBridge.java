/*
 * Stand-in for the ICMP ping library icmp4j (org.icmp4j.platform.windows.WindowsNativeBridge; no
 * registry serves it): ping of Windows (-n count, -w wait in milliseconds).
 */
package org.icmp4j.platform.windows;

import java.util.Arrays;
import java.util.List;

import org.icmp4j.platform.NativeBridge;

public class WindowsNativeBridge extends NativeBridge {

	@Override
	protected List<String> getPingCommand(String host, long timeout) {
		return Arrays.asList("ping", "-n", "1", "-w", String.valueOf(timeout), host);
	}
}
