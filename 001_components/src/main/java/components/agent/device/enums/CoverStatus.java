/*
 * Maps cover and interlock state codes to constants. get falls back to unknownCoverStatus (-2),
 * which is a different constant from unknown, the one returned for code 0. Code 2 has no constant
 * of its own, so it also falls back.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum CoverStatus {

	unknownCoverStatus(-2),
	unset(-1),
	unknown(0),
	other(1),
	coverOpen(3),
	coverClosed(4),
	interlockOpen(5),
	interlockClosed(6)
	;

	private int value;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	private CoverStatus(int value) {
		this.value = value;
	}

	public static CoverStatus get(int value) {
		for (CoverStatus item : values()) {
			if (item.value == value) return item;
		}
		return unknownCoverStatus;
	}

}
