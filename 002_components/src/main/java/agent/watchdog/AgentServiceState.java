package agent.watchdog;

/**
 * Result of one health check: the AgentServiceStateEnum bits found, and the agent's database
 * error if it reported one.
 */
public class AgentServiceState {

	/**
	 * Stays "unknown" until a check sets the bits it found.
	 */
	public int serviceState = AgentServiceStateEnum.unknown.getValue();
	public String dbError = null;
	/**
	 * 0 and a null dbError mean no database error was reported.
	 */
	public int dbErrorType = 0;
}
