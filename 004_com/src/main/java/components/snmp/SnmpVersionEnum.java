/*
 * SNMP version choices whose value equals declaration position, so V1 is 0 and V3 is 3; reordering
 * constants changes what get maps each number to.
 */
package components.snmp;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SnmpVersionEnum {
	V1, V2c, V2c_V1, V3;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	/**
	 * Searches linearly and returns null for an unmatched number such as 4.
	 */
	public static SnmpVersionEnum get(int value) {
		for (SnmpVersionEnum candidate : values()) {
			if (candidate.value == value) {
				return candidate;
			}
		}

		return (null);
	}

	private int value;

	private SnmpVersionEnum() {
		this.value = ordinal();
	}
}
