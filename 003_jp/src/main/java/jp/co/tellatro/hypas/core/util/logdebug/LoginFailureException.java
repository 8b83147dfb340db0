/*
 * Unchecked exception that takes a message only and needs no declaration.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

public class LoginFailureException extends RuntimeException
{
	public LoginFailureException(String message)
	{
		super(message);
	}
}
