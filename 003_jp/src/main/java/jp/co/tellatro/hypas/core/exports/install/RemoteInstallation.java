/*
 * Reads the application ID and version from a package file by passing the path given to setPath to
 * Main's static lookups, so call setPath before either getter.
 */
package jp.co.tellatro.hypas.core.exports.install;

import jp.co.tellatro.packagingTool.UI.Main;

public class RemoteInstallation {

	/**
	 * パッケージファイルのパス
	 */
	private String path;

	public RemoteInstallation() {
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPJGI() {
		String applicationId = "";

		applicationId = Main.getPackageFileApplicationId(path);

		return applicationId;
	}

	public String getPKGV() {
		String applicationVersion = "";

		applicationVersion = Main.getPackageFileVersion(path);

		return applicationVersion;
	}

}
