/*
 * Maps numeric alert severity codes to constants and ranks them by a separate sortId, so ordering
 * does not follow the raw code: critical (3) ranks above warning (4), which ranks above
 * warningBinaryChangeEvent (5).
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlertServerityLevels {
	unknownServerityLevel(-2, 0),
	ignoreLevel(0, -1),
	unset(-1, 1),
	other(1, 2),
	critical(3, 5),
	warning(4, 4),
	warningBinaryChangeEvent(5, 3);

	private int value;
	/**
	 * Rank used by moreRelevant; ignoreLevel at -1 ranks below everything, including
	 * unknownServerityLevel at 0.
	 */
	private int sortId;

	public int getValue() { return value; }
	public int getSortId() { return sortId; }
	public String getName() { return name(); }

	public String getDisplayValue() { return ThreadLocalizer.getEnumLocalizer().translate(this); }

	AlertServerityLevels(int value, int sortId) {
		this.value = value;
		this.sortId = sortId;
	}

	public static AlertServerityLevels get(int value) {
		for (AlertServerityLevels level : AlertServerityLevels.values()) {
			if (level.value == value) {
				return level;
			}
		}
		return unknownServerityLevel;
	}

	// True if the first value ranks at least as high as the second by sort id.
	public static boolean moreRelevant(int value1, int value2) {
		// Example: moreRelevant(3, 4) compares 5 with 4 and is true; equal inputs are also true.
		int sortId1 = get(value1).getSortId();
		int sortId2 = get(value2).getSortId();

		if (sortId1 >= sortId2) {
			return true;
		}
		return false;
	}
}
