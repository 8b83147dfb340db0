/*
 * Stand-in for the management framework's transport failure (com.adventnet.management.transport.TransportException).
 */
package com.adventnet.management.transport;

public class TransportException extends Exception {

	public TransportException(String message) {
		super(message);
	}
}
