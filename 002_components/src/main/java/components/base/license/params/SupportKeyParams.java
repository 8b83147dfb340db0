/*
 * Support key inputs read through getters: a count, the license date and a support runtime given
 * as an amount plus its unit; there is no product type, dealer number or license runtime.
 */
package components.base.license.params;

import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Input of LicenseKey.setParams for a Support key.
 */
public class SupportKeyParams {

	private int numberOfLicesenses;
	private Date licenseDate;
	private RuntimeUnits runtimeUnitSupport;
	private int runtimeSupport;

	public int getNumberOfLicesenses() {
		return numberOfLicesenses;
	}

	public Date getLicenseDate() {
		return licenseDate;
	}

	public RuntimeUnits getRuntimeUnitSupport() {
		return runtimeUnitSupport;
	}

	public int getRuntimeSupport() {
		return runtimeSupport;
	}
}
