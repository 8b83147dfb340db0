/*
 * Builds one MfpStatus from a device's serial number, model, address, SNMPv3 credentials and
 * printer credentials, and keeps it for the whole object's life. Activator, Installer and
 * Uninstaller take this same instance through the package-private getter, so they all act on the
 * one device session. authenticate reports both a thrown exception and a false result as
 * HypasException.
 */
package de.torviren.kyocera.hypas.remote;

import jp.co.tellatro.hypas.AutoPackage.remote.MfpStatus;
import jp.co.tellatro.hypas.sdk.util.MfpList;

public class Connection {

	private final MfpStatus mfpStatus;

	public Connection(
			String serialNumber,
			String modelName,
			String ipAddress,
			String snmpv3Username,
			String snmpv3Password,
			String printerUsername,
			String printerPassword) {
		MfpList mfpList = new MfpList(
				serialNumber,
				modelName,
				ipAddress,
				snmpv3Username,
				snmpv3Password,
				printerUsername,
				printerPassword,
				null);
		mfpStatus = new MfpStatus(mfpList);
	}

	public void authenticate() {
		boolean authenticated;
		try {
			authenticated = mfpStatus.authenticate();
		} catch (Exception e) {
			throw new HypasException("Authentication failed", e);
		}

		if (!authenticated)
			throw new HypasException("Authentication failed");
	}

	/**
	 * Package-private, so only classes in this package can reach the library object.
	 */
	MfpStatus getMfpStatus() {
		return mfpStatus;
	}
}
