/*
 * Checked exception for MIB translator failures, such as the reflective errors that getNewInstance
 * wraps; each constructor passes its message and cause straight to Exception.
 */
package components.snmp;

public class MibException extends Exception{

    public MibException() {
    }

    public MibException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MibException(String message, Throwable cause) {
        super(message, cause);
    }

    public MibException(String message) {
        super(message);
    }

    public MibException(Throwable cause) {
        super(cause);
    }

}
