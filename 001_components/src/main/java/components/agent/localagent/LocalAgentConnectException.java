/*
 * Checked exception for local agent connection failures; every constructor passes its arguments
 * straight to Exception.
 */
package components.agent.localagent;

public class LocalAgentConnectException extends Exception {

	private static final long serialVersionUID = 5086112807749538358L;

	public LocalAgentConnectException() {
		super();
	}

	/**
	 * The two booleans are Exception's enableSuppression and writableStackTrace flags.
	 */
	public LocalAgentConnectException(String arg0, Throwable arg1, boolean arg2,
			boolean arg3) {
		super(arg0, arg1, arg2, arg3);
	}

	public LocalAgentConnectException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public LocalAgentConnectException(String arg0) {
		super(arg0);
	}

	public LocalAgentConnectException(Throwable arg0) {
		super(arg0);
	}
}
