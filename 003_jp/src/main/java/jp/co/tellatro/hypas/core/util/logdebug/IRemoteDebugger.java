/*
 * Remote debugger operations: login, logout, piped log stream per type, log file download, and
 * start mode.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

import java.io.PipedInputStream;

public interface IRemoteDebugger {


	public void logout();

	public void login(String ip, String user, String password);

	public PipedInputStream getLogReference(int type);

	public boolean downloadLogFile(String filename);

	public void setStartMode(int mode);

	public int getStartMode();
}
