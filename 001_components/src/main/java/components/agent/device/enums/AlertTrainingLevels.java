/*
 * Maps numeric alert training levels to constants and ranks them by a separate sortId:
 * fieldService (8) highest, then management, trained, untrained, other, unknown,
 * noInterventionRequired, unset, unknownTrainingLevel, with ignoreLevel (-1) last.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum AlertTrainingLevels {
	unknownTrainingLevel(-2, 0),
	ignoreLevel(0, -1),
	unset(-1, 1),
	other(1, 4),
	unknown(2, 3),
	untrained(3, 5),
	trained(4, 6),
	fieldService(5, 8),
	management(6, 7),
	noInterventionRequired(7, 2);

	private int value;
	/**
	 * Rank, independent of value; for example management has value 6 but ranks below fieldService
	 * with value 5.
	 */
	private int sortId;

	public int getValue() { return value; }
	public int getSortId() { return sortId; }
	public String getName() { return name(); }

	public String getDisplayValue() { return ThreadLocalizer.getEnumLocalizer().translate(this); }

	AlertTrainingLevels(int value, int sortId) {
		this.value = value;
		this.sortId = sortId;
	}

	public static AlertTrainingLevels get(int value) {
		for (AlertTrainingLevels level : AlertTrainingLevels.values()) {
			if (level.value == value) {
				return level;
			}
		}
		return unknownTrainingLevel;
	}

	// True if the first value ranks at least as high as the second by sort id.
	public static boolean moreRelevant(int value1, int value2) {
		// An int with no constant maps to unknownTrainingLevel, sort 0, so moreRelevant(99, 0) is
		// true because 0 maps to ignoreLevel at -1.
		int sortId1 = get(value1).getSortId();
		int sortId2 = get(value2).getSortId();

		if (sortId1 >= sortId2) {
			return true;
		}
		return false;
	}
}
