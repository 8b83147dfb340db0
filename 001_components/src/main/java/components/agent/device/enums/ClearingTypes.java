/*
 * Two clearing periods whose value is their ordinal, 0 or 1, and get returns null for any other
 * number.
 */
package components.agent.device.enums;

public enum ClearingTypes {

	counterPeriod,
	contingentPeriod,
	;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	private int value = ordinal();

	public static ClearingTypes get(int value) {
		for (ClearingTypes item : values()) {
			if (item.value == value) return item;
		}
		return null;
	}
}
