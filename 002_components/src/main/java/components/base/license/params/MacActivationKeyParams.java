package components.base.license.params;

import java.util.Date;

/**
 * Input of LicenseKey.setParams for a MacActivation key.
 */
public class MacActivationKeyParams {

	/**
	 * Unlike ActivationKeyParams, there is no agentId here.
	 */
	private int numberOfLicesenses;
	private Date activationDate;

	public int getNumberOfLicesenses() {
		return numberOfLicesenses;
	}

	public Date getActivationDate() {
		return activationDate;
	}
}
