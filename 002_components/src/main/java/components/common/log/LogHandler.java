/*
 * Sets up java.util.logging for the program from ISystemConfig. The constructor resets the log
 * manager, gives the root logger a console handler at SEVERE, and creates the main logger, named
 * after the lowercased branding short name, and the "mail" logger, each writing through a
 * rotating, appending FileHandler in the configured log directory. The init methods add "sync",
 * "scheduler" and "interface" loggers the same way, or route System.out and System.err into the
 * main logger, so they must run after construction. Getters flush the matching file handler before
 * returning the logger, so the files on disk are current.
 */
package components.common.log;

import components.base.branding.Branding;
import components.base.utils.PathUtils;
import components.common.configuration.ISystemConfig;
import components.common.error.ErrorHandler;

import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogHandler implements ILogHandler {

	protected java.util.logging.LogManager logManager;
	protected ISystemConfig config;
	/**
	 * Captured when the object is built, so these still point at the console streams after
	 * initLogStdOut or initLogStdErr replace System.out and System.err.
	 */
	public PrintStream stdout = System.out;
	public PrintStream stderr = System.err;
	protected Handler mainHandler;
	protected Handler syncHandler;
	protected Handler mailHandler;
	protected Handler interfaceHandler;
	protected Handler schedulerHandler;
	protected Logger log;
	protected Logger logMail;
	protected Logger logInterface;
	protected Logger logScheduler;
	protected Logger logSync;
	protected Logger logStdOut;
	protected Logger logStdErr;


	@Override
	public void initLogStdOut() {
		// Standard output goes into the main logger at the STDOUT level, whose value equals
		// FINE's; the PrintStream is created with autoflush, so it flushes after each println.
		logStdOut = log;
		LoggingOutputStream los = new LoggingOutputStream(logStdOut, StdStreamsLogLevel.STDOUT);
		System.setOut(new PrintStream(los, true));
	}

	@Override
	public void initLogStdErr() {
		logStdErr = log;
		LoggingOutputStream los = new LoggingOutputStream(logStdErr, Level.SEVERE);
		System.setErr(new PrintStream(los, true));
	}

	@Override
	public void initLogScheduler() {
		logScheduler = Logger.getLogger("scheduler");
		// Level.parse throws IllegalArgumentException for a level name it does not know, and that
		// exception is not caught here.
		logScheduler.setLevel(Level.parse(config.getLogLevelScheduler()));
		try {
			// With append set to true, existing files are continued across restarts; the file
			// count and size limit from config control rotation.
			schedulerHandler = new FileHandler(
					config.getLogFilesPath() + "/schedulerlog",
					config.getMaxLogfileSize(), config.getMaxLogfiles(), true);
			schedulerHandler.setFormatter(new SimpleFormatter());
			Logger.getLogger("scheduler").addHandler(schedulerHandler);
		} catch (IOException | SecurityException e) {
			ErrorHandler.handleException(e);
		}
	}

	public void closeLogScheduler() {
		// A second call, or a call before initLogScheduler, returns here without touching the
		// handler.
		if(logScheduler == null) {
			return;
		}
		
		logScheduler.removeHandler(schedulerHandler);
		schedulerHandler.flush();
		schedulerHandler.close();
		logScheduler = null;
	}
	
	@Override
	public void initLogSync() {
		logSync = Logger.getLogger("sync");
		logSync.setLevel(Level.parse(config.getLogLevelSync()));
		try {
			syncHandler = new FileHandler(
					config.getLogFilesPath() + "/synclog",
					config.getMaxLogfileSize(), config.getMaxLogfiles(), true);
			syncHandler.setFormatter(new SimpleFormatter());
			Logger.getLogger("sync").addHandler(syncHandler);
		} catch (IOException | SecurityException e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void addLogHandler(String loggerName, Handler logHandler) {
		Logger.getLogger(loggerName).addHandler(logHandler);
	}

	@Override
	public void removeLogHandler(String loggerName, Handler logHandler) {
		Logger.getLogger(loggerName).removeHandler(logHandler);
	}

	public LogHandler(ISystemConfig config) {
		// Config is stored first because every step below reads levels, paths or rotation limits
		// from it; the format property is set before any SimpleFormatter is built and lays out a
		// millisecond timestamp, the level and logger name in brackets, the message and any
		// throwable.
		this.config = config;

		// setup logger
		// further handlers are set up separately by the init methods
		System.setProperty(
				"java.util.logging.SimpleFormatter.format",
				"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL [%4$s][%3$s] - %5$s %6$s%n");
		logManager = java.util.logging.LogManager.getLogManager();
		// A MyLogManager ignores plain reset calls, so resetFinally is needed to actually drop the
		// existing handlers and settings.
		if (logManager instanceof MyLogManager) {
			((MyLogManager) logManager).resetFinally();
		} else {
			logManager.reset();
		}

		// The root stays at SEVERE so loggers without a level of their own pass only SEVERE
		// records; the console handler receives whatever reaches the root.
		Logger.getLogger("").setLevel(Level.SEVERE);
		Logger.getLogger("").addHandler(new ConsoleHandler());

		log = Logger.getLogger(Branding.agentShortName.toLowerCase());
		log.setLevel(Level.parse(config.getLogLevel()));
		try {
			// The log directory is created before the FileHandler, which fails with an IOException
			// if the directory is missing; any failure goes to ErrorHandler and leaves mainHandler
			// null.
			PathUtils.createDirectory(config.getLogFilesPath());
			mainHandler = new FileHandler(config.getLogFilesPath() + "/"
					+ Branding.agentShortName.toLowerCase(),
					config.getMaxLogfileSize(), config.getMaxLogfiles(), true);
			mainHandler.setFormatter(new SimpleFormatter());
			log.addHandler(mainHandler);
		} catch (IOException | SecurityException e) {
			ErrorHandler.handleException(e);
		}

		logMail = Logger.getLogger("mail");
		logMail.setLevel(Level.parse(config.getLogLevel()));
		try {
			mailHandler = new FileHandler(
					config.getLogFilesPath() + "/maillog",
					config.getMaxLogfileSize(), config.getMaxLogfiles(), true);
			mailHandler.setFormatter(new SimpleFormatter());
			logMail.addHandler(mailHandler);
		} catch (IOException | SecurityException e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	protected void finalize() {
		if (log != null) {
			log.removeHandler(mainHandler);
			mainHandler.flush();
			mainHandler.close();
		}
		if (logMail != null) {
			logMail.removeHandler(mailHandler);
			mailHandler.flush();
			mailHandler.close();
		}
		if (logSync != null) {
			logSync.removeHandler(syncHandler);
			syncHandler.flush();
			syncHandler.close();
		}
		if (logInterface != null) {
			logInterface.removeHandler(interfaceHandler);
			interfaceHandler.flush();
			interfaceHandler.close();
		}
	}

	public Logger getLog() {
		if (mainHandler != null)
			mainHandler.flush();
		return log;
	}

	public Logger getLogMail() {
		if (mailHandler != null)
			mailHandler.flush();
		return logMail;
	}

	public Logger getLogSync() {
		if (syncHandler != null)
			syncHandler.flush();
		return logSync;
	}

	public Logger getLogStdOut() {
		return logStdOut;
	}

	public Logger getLogStdErr() {
		return logStdErr;
	}

	public Logger getLogScheduler() {
		if (schedulerHandler != null)
			schedulerHandler.flush();
		return logScheduler;
	}

	@Override
	public void initLogInterface() {
		logInterface = Logger.getLogger("interface");
		logInterface.setLevel(Level.parse(config.getLogLevel()));
		try {
			interfaceHandler = new FileHandler(
					config.getLogFilesPath() + "/interfacelog",
					config.getMaxLogfileSize(), config.getMaxLogfiles(), true);
			interfaceHandler.setFormatter(new SimpleFormatter());
			Logger.getLogger("interface").addHandler(interfaceHandler);
		} catch (IOException | SecurityException e) {
			ErrorHandler.handleException(e);
		}
	}

	public Logger getLogInterface() {
		if (interfaceHandler != null)
			interfaceHandler.flush();
		return logInterface;
	}
}
