package components.base.license.params;

import components.base.license.ProductTypes;
import components.base.license.RuntimeUnits;
import java.util.Date;

/**
 * Input of LicenseKey.setParams for a ProductExtension key.
 */
public class ProductExtensionKeyParams {

	private int numberOfLicesenses;
	private ProductTypes productType;
	private int dealerNo;
	private RuntimeUnits runtimeUnitLicense;
	private int runtimeLicense;
	private RuntimeUnits runtimeUnitSupport;
	private int runtimeSupport;
	private Date licenseDate;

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

	public RuntimeUnits getRuntimeUnitSupport() {
		return runtimeUnitSupport;
	}

	public int getRuntimeSupport() {
		return runtimeSupport;
	}

	public Date getLicenseDate() {
		return licenseDate;
	}
}
