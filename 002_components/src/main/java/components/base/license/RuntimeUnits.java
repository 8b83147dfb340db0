/*
 * Runtime units whose codes are the plain ordinal, so Days is 0 and Months is 1; get returns null
 * for other codes.
 */
package components.base.license;

public enum RuntimeUnits {
	Days,
	Months;
	
	private int value = ordinal();
	public int getValue() {
		return value;
	}
	public String getName() {
		return name();
	}
	
	public static RuntimeUnits get(int value) {
		for (RuntimeUnits l : RuntimeUnits.values()) {
			if (l.value == value)
				return l;
		}
		return null;
	}
}
