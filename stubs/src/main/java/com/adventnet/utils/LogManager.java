/*
 * Stand-in for the library's log registry (com.adventnet.utils.LogManager): the log clients the SNMP
 * classes write to (none until one is added, then the classes stop printing to the console) and the
 * loggers made from LoggerProperties, by instance name.
 */
package com.adventnet.utils;

import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.afp.log.LogException;
import com.adventnet.afp.log.LoggerProperties;

public class LogManager {

	private static final int INFO = 3;
	private static final int ERROR = 1;

	private static Vector clients;
	private static final Hashtable loggers = new Hashtable();

	/** The clients, or null while there are none. */
	public static synchronized Vector getLogClients() {
		return clients;
	}

	/** Adds a client; the returned ID removes it again. */
	public static synchronized int addLogClient(LogInterface client) {
		if (clients == null)
			clients = new Vector();
		clients.addElement(client);
		return System.identityHashCode(client);
	}

	public static synchronized int addLogClient(LoggerProperties props) throws LogException {
		if (props.getInstanceName() == null)
			throw new LogException("Logger without instance name");
		SnmpLoggerImpl logger = new SnmpLoggerImpl(props);
		loggers.put(props.getInstanceName(), logger);
		return addLogClient(logger);
	}

	public static synchronized void removeLogClient(int id) {
		if (clients == null)
			return;
		for (int i = 0; i < clients.size(); i++) {
			Object c = clients.elementAt(i);
			if (System.identityHashCode(c) == id) {
				clients.removeElementAt(i);
				loggers.values().remove(c);
				break;
			}
		}
		if (clients.isEmpty())
			clients = null;
	}

	/** The logger made for an instance name, or null. */
	public static synchronized Object getLogger(String name) {
		return loggers.get(name);
	}

	public static void logMessage(String message) {
		logMessage(message, INFO);
	}

	public static void logMessage(String message, int level) {
		Vector c = getLogClients();
		if (c != null)
			for (Object client : c.toArray())
				((LogInterface) client).logMessage(message, level);
	}

	public static void logInfoMessage(String message) {
		logMessage(message, INFO);
	}

	public static void logErrorMessage(String message) {
		logMessage(message, ERROR);
	}
}
