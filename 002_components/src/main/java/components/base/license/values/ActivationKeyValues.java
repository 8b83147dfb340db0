/*
 * Write-only bean with one setter per field: an activation key's count, product, key type, dealer
 * number, two license ids, a license runtime, activation date, validity end and agent id.
 */
package components.base.license.values;

import components.base.license.LicenseKeyTypes;
import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Output of LicenseKey.setValues for a Activation key.
 */
public class ActivationKeyValues {

	private int numberOfLicesenses;
	private ProductTypes productType;
	private LicenseKeyTypes keyType;
	private int dealerNo;
	/**
	 * licenseId and baseLicenseId are independent ints; as primitives, both read 0 until their
	 * setters are called.
	 */
	private int licenseId;
	private int baseLicenseId;
	/**
	 * The license runtime is an amount in the unit given by runtimeUnitLicense; the two setters
	 * are separate, so a caller must fill both.
	 */
	private RuntimeUnits runtimeUnitLicense;
	private int runtimeLicense;
	/**
	 * activationDate and activationValidUntil are stored as given; no setter derives the end from
	 * the start plus the runtime, so both must be supplied.
	 */
	private Date activationDate;
	private Date activationValidUntil;
	private String agentId;

	public void setNumberOfLicesenses(int numberOfLicesenses) {
		this.numberOfLicesenses = numberOfLicesenses;
	}

	public void setProductType(ProductTypes productType) {
		this.productType = productType;
	}

	public void setKeyType(LicenseKeyTypes keyType) {
		this.keyType = keyType;
	}

	public void setDealerNo(int dealerNo) {
		this.dealerNo = dealerNo;
	}

	public void setLicenseId(int licenseId) {
		this.licenseId = licenseId;
	}

	public void setBaseLicenseId(int baseLicenseId) {
		this.baseLicenseId = baseLicenseId;
	}

	public void setRuntimeUnitLicense(RuntimeUnits runtimeUnitLicense) {
		this.runtimeUnitLicense = runtimeUnitLicense;
	}

	public void setRuntimeLicense(int runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}

	public void setActivationValidUntil(Date activationValidUntil) {
		this.activationValidUntil = activationValidUntil;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
}
