/*
 * Removes an application by id through the Connection's MfpStatus; only a thrown exception becomes
 * HypasException, because the call's return value, if any, is not examined.
 */
package de.torviren.kyocera.hypas.remote;

import jp.co.tellatro.hypas.AutoPackage.remote.MfpStatus;

public class Uninstaller {

	private final MfpStatus mfpStatus;

	public Uninstaller(Connection connection) {
		this.mfpStatus = connection.getMfpStatus();
	}

	public void uninstall(String appId) {
		try {
			mfpStatus.uninstall(appId);
		} catch (Exception e) {
			throw new HypasException("Deinstallation failed", e);
		}
	}
}
