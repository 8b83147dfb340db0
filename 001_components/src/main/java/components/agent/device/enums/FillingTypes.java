/*
 * Maps filling codes to constants. Each constant has a factor of 1 for getsUsed, -1 for getsFilled
 * and 0 otherwise, so multiplying a quantity by it keeps it, reverses its sign or zeroes it. Both
 * lookups fall back to unknownFillingType.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FillingTypes {

	unknownFillingType(-2,0),
	unset(-1,0),
	other(0,0),
	getsUsed(3,1),
	getsFilled(4,-1)
	;

	private int value;
	private int factor;

	public int getValue() {
		return value;
	}

	public int getFactor() {
		return factor;
	}

	public String getName() {
		return name();
	}

	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	private FillingTypes(int value, int factor) {
		this.value = value;
		this.factor = factor;
	}

	public static FillingTypes get(int value) {
		for (FillingTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknownFillingType;
	}

	/**
	 * Name matching is case-sensitive, so "GetsUsed" or null matches nothing and returns
	 * unknownFillingType.
	 */
	public static FillingTypes get(String value) {
		for (FillingTypes item : values()) {
			if (item.name().equals(value)) return item;
		}
		return unknownFillingType;
	}
}
