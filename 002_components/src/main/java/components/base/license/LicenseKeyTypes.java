/*
 * Key types with numeric codes counted from one, so ProductKey is 1 and ProductExtensionKey is 7;
 * get returns null for other codes such as 0.
 */
package components.base.license;

public enum LicenseKeyTypes {
	ProductKey,
	ActivationKey,
	DeActivationKey,
	SupportKey,
	DemoKey,
	MacActivationKey,
	ProductExtensionKey;
	
	private int value = ordinal() + 1;
	public int getValue() {
		return value;
	}
	public String getName() {
		return name();
	}
	
	public static LicenseKeyTypes get(int value) {
		for (LicenseKeyTypes l : LicenseKeyTypes.values()) {
			if (l.value == value)
				return l;
		}
		return null;
	}
}
