/*
 * Stand-in for the SNMP library's logger (com.adventnet.utils.SnmpLoggerImpl): writes to the
 * java.util.logging logger of its instance name.
 */
package com.adventnet.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.afp.log.LoggerProperties;

public class SnmpLoggerImpl implements LogInterface {

	private static final String[] LEVELS = { "OFF", "FATAL", "CRITICAL", "NON_CRITICAL" };

	private final LoggerProperties props;
	private final Logger logger;

	SnmpLoggerImpl(LoggerProperties props) {
		this.props = props;
		this.logger = Logger.getLogger(props.getInstanceName());
	}

	public int getLogLevel() {
		return props.getLogLevel();
	}

	/** 2 debug, 3 performance. */
	public int getLoggingType() {
		return props.getLoggingType();
	}

	public String getString(int level) {
		return level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
	}

	public void out(String message, int level) {
		logger.log(level <= 1 ? Level.SEVERE : level == 2 ? Level.WARNING : Level.INFO, message);
	}

	public void logMessage(String message, int level) {
		out(message, level);
	}
}
