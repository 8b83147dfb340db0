package components.common.backend;

/**
 * Common backend service interface
 */
public interface IBackendService {
	/**
	 * Init the server
	 */
	public void initServer();
	
	/**
	 * Start the server
	 * @throws Exception
	 */
	public void startServer() throws Exception;
	/**
	 * Stop the server
	 * @throws Exception
	 */
	public void stopServer() throws Exception;
	/**
	 * Stop the server
	 * @param action
	 * @param processId
	 * @throws Exception
	 */
	public void stopServer(String action, String processId) throws Exception;
	/**
	 * Check if server has started
	 * @return started or not?
	 */
	public boolean isStarted();
}
