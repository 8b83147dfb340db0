/*
 * Maps output bin kinds to codes, with unset as the only negative constant and unknown (2)
 * returned for every code with no match, so get(0) or get(8) gives unknown. getDisplayValue
 * fetches a localized label, which Jackson's OBJECT shape also serializes.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum OutputTrayTypes {

	unset(-1),
	other(1),
	unknown(2),
	removableBin(3),
	unRemovableBin(4),
	continuousRollDevice(5),
	mailBox(6),
	continuousFanFold(7),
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

	private OutputTrayTypes(int value) {
		this.value = value;
	}

	public static OutputTrayTypes get(int value) {
		for (OutputTrayTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknown;
	}

}
