/*
 * Stand-in for the logging framework's logger settings (com.adventnet.afp.log.LoggerProperties): the
 * instance name a logger is looked up by (e.g. "SNMP", "BEANS"), its logging type (2 debug,
 * 3 performance) and level.
 */
package com.adventnet.afp.log;

public class LoggerProperties {

	private final String instanceName;
	private final int loggingType;
	private final int logLevel;

	public LoggerProperties(String instanceName, int loggingType, int logLevel) {
		this.instanceName = instanceName;
		this.loggingType = loggingType;
		this.logLevel = logLevel;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public int getLoggingType() {
		return loggingType;
	}

	public int getLogLevel() {
		return logLevel;
	}
}
