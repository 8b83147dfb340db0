package components.base.license.params;

/**
 * Input of LicenseKey.setParams for a ProductExtension key (the fields of a Product key).
 */
public class ProductExtensionKeyParams extends ProductKeyParams {
}
