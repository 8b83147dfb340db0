package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

/**
 * Plain holder for one installed application row: its id, version, name and status. Every field is
 * mutable and may be null.
 */
public class InstalledApplicationList {

	private String appId;

	private String version;

	private String name;

	private String status;

	public InstalledApplicationList(final String appId,
			final String version, final String name, final String status) {
		this.appId = appId;
		this.version = version;
		this.name = name;
		this.status = status;
	}

	/**
	 * Get a value of appId.
	 * 
	 * @return String : a value of appId
	 */
	public String getAppId() {
		return this.appId;
	}

	/**
	 * Set a value of appId.
	 * 
	 * @param appId : a value of appId
	 */
	public void setAppId(final String appId) {
		this.appId = appId;
	}

	/**
	 * Get a value of version.
	 * 
	 * @return String : a value of version
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Set a value of version.
	 * 
	 * @param version : a value of version
	 */
	public void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * Get a value of name.
	 * 
	 * @return String : a value of name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set a value of name.
	 * 
	 * @param name : a value of name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Get a value of status.
	 * 
	 * @return String : a value of status
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * Set a value of status.
	 * 
	 * @param status : a value of status
	 */
	public void setStatus(final String status) {
		this.status = status;
	}
}
