/*
 * Write-only bean with one setter per field for a demo key: count, product, key type, dealer
 * number, license id, license runtime, activation date, license end and agent id.
 */
package components.base.license.values;

import components.base.license.LicenseKeyTypes;
import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Output of LicenseKey.setValues for a Demo key.
 */
public class DemoKeyValues {

	private int numberOfLicesenses;
	private ProductTypes productType;
	private LicenseKeyTypes keyType;
	private int dealerNo;
	/**
	 * Unlike the Activation output, there is only one license id here and no base license id.
	 */
	private int licenseId;
	private RuntimeUnits runtimeUnitLicense;
	private int runtimeLicense;
	private Date activationDate;
	/**
	 * The license end is stored as given and is not computed from activationDate and the runtime
	 * pair; a caller has to set each one.
	 */
	private Date licenseValidUntil;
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

	public void setRuntimeUnitLicense(RuntimeUnits runtimeUnitLicense) {
		this.runtimeUnitLicense = runtimeUnitLicense;
	}

	public void setRuntimeLicense(int runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}

	public void setLicenseValidUntil(Date licenseValidUntil) {
		this.licenseValidUntil = licenseValidUntil;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
}
