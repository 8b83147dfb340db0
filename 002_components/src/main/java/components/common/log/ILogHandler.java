/*
 * Contract for the logging setup: init methods attach optional loggers or redirect the standard
 * streams, getters hand out each logger, and add/removeLogHandler attach extra handlers to any
 * logger by name.
 */
package components.common.log;

import java.util.logging.Handler;
import java.util.logging.Logger;

public interface ILogHandler {

	public void initLogStdOut();

	public void initLogStdErr();

	public void initLogSync();

	public void initLogInterface();

	public void initLogScheduler();


	public void addLogHandler(String loggerName, Handler logHandler);

	public void removeLogHandler(String loggerName, Handler logHandler);

	public Logger getLog();

	public Logger getLogMail();

	public Logger getLogInterface();

	public Logger getLogScheduler();

	public Logger getLogSync();

	public Logger getLogStdOut();

	public Logger getLogStdErr();
}
