package components.base.license.values;

/**
 * Output of LicenseKey.setValues for a MacActivation key (the fields of an Activation key).
 */
public class MacActivationKeyValues extends ActivationKeyValues {
}
