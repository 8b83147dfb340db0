/*
 * Stand-in for the logging framework's failure (com.adventnet.afp.log.LogException).
 */
package com.adventnet.afp.log;

public class LogException extends Exception {

	public LogException(String message) {
		super(message);
	}
}
