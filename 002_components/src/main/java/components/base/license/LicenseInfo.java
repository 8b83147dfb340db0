/*
 * Mutable holder of four license facts filled through setters; of these, only the license end date
 * can be read back through a getter.
 */
package components.base.license;

import java.util.Date;

/**
 * Summary of the agent's licenses: type, validity, license and support end.
 */
public class LicenseInfo {

	private Date licenseUntil;
	private String licenseType;
	/**
	 * Primitive, so it reads false until setLicenseValid is called.
	 */
	private boolean licenseValid;
	private Date supportUntil;

	public Date getLicenseUntil() {
		return licenseUntil;
	}

	public void setLicenseUntil(Date licenseUntil) {
		this.licenseUntil = licenseUntil;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public void setLicenseValid(boolean licenseValid) {
		this.licenseValid = licenseValid;
	}

	public void setSupportUntil(Date supportUntil) {
		this.supportUntil = supportUntil;
	}
}
