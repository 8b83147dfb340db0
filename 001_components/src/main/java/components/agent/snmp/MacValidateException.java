/*
 * Exception that reports a failed MAC check, with two flags and both MAC strings set in the
 * constructor.
 */
package components.agent.snmp;

public class MacValidateException extends Exception {
	
	/**
	 * Set when a MAC was read and differed from the expected one.
	 */
	private boolean validationFailed;
	/**
	 * Set when no comparison could be made at all.
	 */
	private boolean validationNotPossible;
	private String expectedMac;
	/**
	 * The MAC read from the device, which may be absent when validation was not possible.
	 */
	private String foundMac;
	
	
	public MacValidateException(boolean validationFailed, boolean validationNotPossible, String expectedMac, String foundMac){
		this.validationFailed = validationFailed;
		this.validationNotPossible = validationNotPossible;
		this.expectedMac = expectedMac;
		this.foundMac = foundMac;
	}


	/**
	 * Every accessor is synchronized, so each field can be read and changed consistently across
	 * threads.
	 */
	public synchronized boolean isValidationFailed() {
		return validationFailed;
	}


	public synchronized void setValidationFailed(boolean validationFailed) {
		this.validationFailed = validationFailed;
	}


	public synchronized boolean isValidationNotPossible() {
		return validationNotPossible;
	}


	public synchronized void setValidationNotPossible(boolean validationNotPossible) {
		this.validationNotPossible = validationNotPossible;
	}


	public synchronized String getExpectedMac() {
		return expectedMac;
	}


	public synchronized void setExpectedMac(String expectedMac) {
		this.expectedMac = expectedMac;
	}


	public synchronized String getFoundMac() {
		return foundMac;
	}


	public synchronized void setFoundMac(String foundMac) {
		this.foundMac = foundMac;
	}
}
