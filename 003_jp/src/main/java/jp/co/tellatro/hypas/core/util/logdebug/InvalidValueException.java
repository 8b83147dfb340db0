/*
 * Runtime exception built from a message alone, needing no throws clause.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

public class InvalidValueException extends RuntimeException
{
	public InvalidValueException(String message)
	{
		super(message);
	}
}
