package components.base.license.values;

/**
 * Output of LicenseKey.setValues for a ProductExtension key (the fields of a Product key).
 */
public class ProductExtensionKeyValues extends ProductKeyValues {
}
