/*
 * Public static slot holding the ILogHandler that other code reads as LogManager.logger.
 */
package components.common.log;

public class LogManager {
	public static ILogHandler logger;
}
