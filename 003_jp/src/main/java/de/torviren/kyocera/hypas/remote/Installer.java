/*
 * Installs a package file on the device via the Connection's shared MfpStatus, passing the path as
 * a string and turning a thrown exception or a false result into HypasException.
 */
package de.torviren.kyocera.hypas.remote;

import java.nio.file.Path;

import jp.co.tellatro.hypas.AutoPackage.remote.MfpStatus;

public class Installer {

	private final MfpStatus mfpStatus;

	public Installer(Connection connection) {
		this.mfpStatus = connection.getMfpStatus();
	}

	public void install(Path packagePath) {
		boolean installationSuccessful;
		try {
			installationSuccessful = mfpStatus.install(packagePath.toString());
		} catch (Exception e) {
			throw new HypasException("Installation failed", e);
		}

		// The false case appends MfpStatus's error message to the text.
		if (!installationSuccessful)
			throw new HypasException("Installation failed: " + mfpStatus.getErrorMsg());
	}
}
