package components.base.license.values;

import components.base.license.LicenseKeyTypes;
import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Output of LicenseKey.setValues for a ProductExtension key.
 */
public class ProductExtensionKeyValues {

	private int numberOfLicesenses;
	private ProductTypes productType;
	private LicenseKeyTypes keyType;
	private int dealerNo;
	private int licenseId;
	private int baseLicenseId;
	private RuntimeUnits runtimeUnitLicense;
	private int runtimeLicense;
	private RuntimeUnits runtimeUnitSupport;
	private int runtimeSupport;
	private Date licenseDate;
	private Date licenseValidUntil;
	private Date supportValidUntil;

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

	public void setRuntimeUnitSupport(RuntimeUnits runtimeUnitSupport) {
		this.runtimeUnitSupport = runtimeUnitSupport;
	}

	public void setRuntimeSupport(int runtimeSupport) {
		this.runtimeSupport = runtimeSupport;
	}

	public void setLicenseDate(Date licenseDate) {
		this.licenseDate = licenseDate;
	}

	public void setLicenseValidUntil(Date licenseValidUntil) {
		this.licenseValidUntil = licenseValidUntil;
	}

	public void setSupportValidUntil(Date supportValidUntil) {
		this.supportValidUntil = supportValidUntil;
	}
}
