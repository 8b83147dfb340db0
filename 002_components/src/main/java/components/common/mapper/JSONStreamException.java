package components.common.mapper;

/**
 * JSON could not be read or written.
 */
public class JSONStreamException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the original exception as cause so its stack trace is not lost.
	 */
	public JSONStreamException(String message, Throwable cause) {
		super(message, cause);
	}
}
