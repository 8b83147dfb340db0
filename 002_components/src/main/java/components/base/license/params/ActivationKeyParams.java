/*
 * Three activation inputs exposed through getters only; with no constructor or setter in the
 * class, they read as 0 and null unless written from outside it.
 */
package components.base.license.params;

import java.util.Date;

/**
 * Input of LicenseKey.setParams for a Activation key.
 */
public class ActivationKeyParams {

	private int numberOfLicesenses;
	private Date activationDate;
	private String agentId;

	public int getNumberOfLicesenses() {
		return numberOfLicesenses;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public String getAgentId() {
		return agentId;
	}
}
