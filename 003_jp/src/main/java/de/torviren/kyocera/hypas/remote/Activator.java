/*
 * Activates an application on the device through the MfpStatus taken from a Connection, turning
 * both a thrown exception and a false result into HypasException.
 */
package de.torviren.kyocera.hypas.remote;

import jp.co.tellatro.hypas.AutoPackage.remote.MfpStatus;

public class Activator {

	private final MfpStatus mfpStatus;

	public Activator(Connection connection) {
		this.mfpStatus = connection.getMfpStatus();
	}

	public void activate(String appId) {
		// Delegates with a null activation key; how that is handled is up to MfpStatus.activate.
		activate(appId, null);
	}

	public void activate(String appId, String activationKey) {
		boolean activationSuccessful;
		try {
			activationSuccessful = mfpStatus.activate(appId, activationKey);
		} catch (Exception e) {
			throw new HypasException("Activation failed", e);
		}

		// A false result carries the library's error message, while a thrown exception is kept as
		// the cause instead.
		if (!activationSuccessful)
			throw new HypasException("Activation failed: " + mfpStatus.getErrorMsg());
	}
}
