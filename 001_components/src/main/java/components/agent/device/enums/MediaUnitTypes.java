/*
 * Maps media dimension unit codes to constants that carry the count of that unit per millimetre:
 * 393.7 ten-thousandths of an inch, or 1000 micrometres, make 1 mm, while both sentinels use 1. A
 * code with no match gives unknownMediaUnit.
 */
package components.agent.device.enums;

public enum MediaUnitTypes {

	unknownMediaUnit(-2,1f),
	unset(-1,1f),
	tenThousandthsOfInches(3,393.7f),
	micrometers(4,1000f)
	;

	private int value;
	private float mmFactor;
	
	public int getValue() {
		return value;
	}

	public float getFactor() {
		return mmFactor;
	}

	public String getName() {
		return name();
	}

	private MediaUnitTypes(int value,float mmFactor) {
		this.value = value;
		this.mmFactor = mmFactor;
	}

	public static MediaUnitTypes get(int value) {
		for (MediaUnitTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknownMediaUnit;
	}

}
