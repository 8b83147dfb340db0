/*
 * Maps device state codes to constants, with notReachable and reachable on 99 and 100, apart from
 * the run 0 to 5.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DeviceStatus {

	unset(-1),
	offline(0),
	unknown(1),
	running(2),
	warning(3),
	testing(4),
	down(5),
	notReachable(99),
	reachable(100),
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

	private DeviceStatus(int value) {
		this.value = value;
	}

	public static DeviceStatus get(int value) {
		for (DeviceStatus item : values()) {
			if (item.value == value) return item;
		}
		// A code with no match falls back to unknown (1), not unset, so get(6) returns unknown
		// while get(-1) still returns unset.
		return unknown;
	}

}
