/*
 * Maps integer capacity-unit codes and constant names to constants, and each lookup falls back to
 * unknownCapacityUnit rather than null. The JsonFormat OBJECT shape makes Jackson write each
 * constant as an object built from its getters, so the output includes the value, the name and the
 * localized display value.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum CapacityUnitTypes {

	unknownCapacityUnit(-2),
	unset(-1),
	other(1),
	unknown(2),
	tenThousandthsOfInches(3),
	micrometers(4),
	sheets(8),
	feet(16),
	meters(17),
	items(18),
	percent(19)
	;

	private int value;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	private CapacityUnitTypes(int value) {
		this.value = value;
	}

	public static CapacityUnitTypes get(int value) {
		for (CapacityUnitTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknownCapacityUnit;
	}

	public static CapacityUnitTypes get(String value) {
		for (CapacityUnitTypes item : values()) {
			if (item.name().equals(value)) return item;
		}
		return unknownCapacityUnit;
	}

}
