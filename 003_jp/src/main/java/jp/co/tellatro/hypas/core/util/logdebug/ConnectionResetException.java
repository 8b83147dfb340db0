/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

public class ConnectionResetException extends RuntimeException
{
	public ConnectionResetException(String message)
	{
		super(message);
	}
}
