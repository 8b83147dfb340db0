/*
 * Maps contract kinds to codes 0 to 6. Both lookups use none as their fallback, so neither get nor
 * getByName returns null.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DeviceContractTypes {

	none(0),
	clicks(1),
	supplies(2),
	purchase(3),
	invoicing(4),
	direct(5),
	foreign(6);

	private DeviceContractTypes(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	public static DeviceContractTypes get(int value) {
		for (DeviceContractTypes t : DeviceContractTypes.values()) {
			if (t.value == value) return t;
		}

		return DeviceContractTypes.none;
	}

	/**
	 * Matching ignores case, so "Clicks" and "CLICKS" both give clicks; a null or unknown name
	 * matches nothing and yields none.
	 */
	public static DeviceContractTypes getByName(String name) {
		for (DeviceContractTypes t : DeviceContractTypes.values()) {
			if (t.name().equalsIgnoreCase(name)) return t;
		}

		return DeviceContractTypes.none;
	}
}
