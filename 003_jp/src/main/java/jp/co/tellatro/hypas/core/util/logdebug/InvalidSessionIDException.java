/*
 * Unchecked exception carrying only a message; throwing methods need not declare it.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

public class InvalidSessionIDException
    extends RuntimeException
{
    public InvalidSessionIDException(String message)
    {
        super(message);
    }
}
