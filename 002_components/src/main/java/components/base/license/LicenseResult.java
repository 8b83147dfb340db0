package components.base.license;

/**
 * Result of adding a license key.
 */
public class LicenseResult {

	/**
	 * Has no fields, so every instance carries the same content.
	 */
	public LicenseResult() {
	}
}
