/*
 * Demo key inputs exposed through getters only: a count, the product, a dealer number, a license
 * runtime, an activation date and an agent id.
 */
package components.base.license.params;

import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Input of LicenseKey.setParams for a Demo key.
 */
public class DemoKeyParams {

	private int numberOfLicesenses;
	private ProductTypes productType;
	private int dealerNo;
	/**
	 * The license runtime is a pair: runtimeLicense is an amount counted in the unit held by
	 * runtimeUnitLicense, so the two must be read together.
	 */
	private RuntimeUnits runtimeUnitLicense;
	private int runtimeLicense;
	private Date activationDate;
	private String agentId;

	public int getNumberOfLicesenses() {
		return numberOfLicesenses;
	}

	public ProductTypes getProductType() {
		return productType;
	}

	public int getDealerNo() {
		return dealerNo;
	}

	public RuntimeUnits getRuntimeUnitLicense() {
		return runtimeUnitLicense;
	}

	public int getRuntimeLicense() {
		return runtimeLicense;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public String getAgentId() {
		return agentId;
	}
}
