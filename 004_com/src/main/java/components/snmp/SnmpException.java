/*
 * A checked exception for SNMP failures that can carry an ignore flag. The flag is set only
 * through the message-and-flag constructor and is false otherwise.
 */
package components.snmp;

public class SnmpException extends Exception {
	
	private static final long serialVersionUID = 8881629743324513506L;
	
	private boolean ignore = false ;
	
	public SnmpException() {                                                                                                                                 
		super();
	}
	
	public SnmpException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super( message, cause, enableSuppression, writableStackTrace);

	}
	
	public SnmpException(String message, Throwable cause) {
		super( message, cause);
	}
	
	public SnmpException(String message) {
		super(message);
	}
	
	public SnmpException(String message, boolean ignore) {
		super(message);
		this.ignore = ignore;
	}
	
	public SnmpException(Throwable cause) {
		super(cause);
	}

	/**
	 * The flag has no setter, so it cannot change after construction.
	 */
	public synchronized boolean getIgnore() {
		return ignore;
	}
	
	

}
