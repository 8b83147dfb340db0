/*
 * Checked exception that carries only a message describing an invalid parameter.
 */
package jp.co.tellatro.hypas.AutoPackage.exceptions;

public class InvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}

}
