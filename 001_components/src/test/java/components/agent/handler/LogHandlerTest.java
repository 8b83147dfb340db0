/*
 * Checks that LogHandler can start, write to and close its scan and trap loggers when its log
 * folder points at a missing path, and that each close sets the field back to null.
 * ErrorHandler.logger is swapped to this handler for the test and restored in finally, so other
 * tests keep their logger.
 */
package components.agent.handler;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.common.error.ErrorHandler;
import components.common.log.ILogHandler;

/**
 * The agent's own file loggers when their log folder cannot be opened.
 */
class LogHandlerTest {

	@TempDir
	Path dir;

	@Test
	void scanAndTrapLogsStartAndCloseWithoutTheirFiles() throws Exception {
		SystemConfig config = new SystemConfig(dir.toString());
		LogHandler handler = new LogHandler(config);
		ILogHandler errorLogger = ErrorHandler.logger;
		ErrorHandler.logger = handler;
		try {
			// The path is changed after the handler is built, so only the init calls below see the
			// missing folder.
			config.setLogFilesPath("/missing");
			handler.initLogSnmp();
			handler.initLogScan();
			handler.logScan.info("scan started");
			handler.closeLogScan();
			assertNull(handler.logScan);
			handler.initLogTrap();
			handler.closeLogTrap();
			assertNull(handler.logTrap);
		} finally {
			ErrorHandler.logger = errorLogger;
		}
	}
}
