/*
 * An UnknownHostException subtype that adds no state, only an optional message.
 */
package components.agent.snmp;

import java.net.UnknownHostException;

public class LoggedUnknownHostException extends UnknownHostException {

	public LoggedUnknownHostException() {
		super();
	}

	public LoggedUnknownHostException(String message) {
		super(message);
	}	
}
