package components.base.exceptions;

/**
 * The database schema could not be brought to the current version.
 */
public class SchemaUpdateException extends Exception {

	/**
	 * Fixed serial version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public SchemaUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
