/*
 * Unchecked error for this package's device operations, optionally wrapping the library exception;
 * its package-private constructors keep creation inside the package.
 */
package de.torviren.kyocera.hypas.remote;

@SuppressWarnings("WeakerAccess")
public class HypasException extends RuntimeException {

	HypasException(String message, Throwable cause) {
		super(message, cause);
	}

	HypasException(String message) {
		super(message);
	}
}
