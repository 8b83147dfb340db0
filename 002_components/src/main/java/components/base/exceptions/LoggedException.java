/*
 * Checked exception with the usual Exception constructors; ExceptionUtils treats it as a wrapper
 * and reports its cause, and that cause's cause, in its place.
 */
package components.base.exceptions;

@SuppressWarnings("serial")
public class LoggedException extends Exception {

	public LoggedException() { }

	public LoggedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LoggedException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoggedException(String message) {
		super(message);
	}

	public LoggedException(Throwable cause) {
		super(cause);
	}
}
