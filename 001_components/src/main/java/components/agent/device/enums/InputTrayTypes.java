/*
 * Maps input tray kinds to codes, with unset as the only negative constant. get returns unknown
 * (2) for a code with no match, so an unlisted code such as 8 looks the same as a device reporting
 * unknown. getDisplayValue gives a localized label.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum InputTrayTypes {

	unset(-1),
	other(1),
	unknown(2),
	sheetFeedAutoRemovableTray(3),
	sheetFeedAutoNonRemovableTray(4),
	sheetFeedManual(5),
	continuousRoll(6),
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

	private InputTrayTypes(int value) {
		this.value = value;
	}

	public static InputTrayTypes get(int value) {
		for (InputTrayTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknown;
	}

}
