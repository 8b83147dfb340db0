/*
 * Reads a package file's application id and version once, at construction, by giving a
 * RemoteInstallation the path and keeping what its getters return; the getters here then only
 * return those stored values.
 */
package de.torviren.kyocera.hypas.common;

import java.nio.file.Path;

import jp.co.tellatro.hypas.core.exports.install.RemoteInstallation;

public class PackageInformation {

	private final String appId;
	private final String version;

	public PackageInformation(Path packagePath) {
		RemoteInstallation remoteInstallation = createRemoteInstallation(packagePath.toString());
		appId = remoteInstallation.getPJGI();
		version = remoteInstallation.getPKGV();
	}

	/**
	 * The constructor calls getPJGI and getPKGV only after this method has handed the path string
	 * to setPath.
	 */
	private RemoteInstallation createRemoteInstallation(String packagePath) {
		RemoteInstallation remoteInstallation = new RemoteInstallation();
		remoteInstallation.setPath(packagePath);
		return remoteInstallation;
	}

	public String getAppId() {
		return appId;
	}

	public String getVersion() {
		return version;
	}
}
