/*
 * Nine counter kinds whose value is their ordinal, 0 through 8, so reordering the constants
 * changes their codes; get returns null outside that range.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum CounterTypes {

	ReadOut,
	PeriodSum,
	ContingentSum,
	TotalSum,
	PeriodStart,
	TotalStart,
	ContingentStart,
	PeriodEnd,
	ContingentEnd
	;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	private int value = ordinal();

	public static CounterTypes get(int value) {
		for (CounterTypes item : values()) {
			if (item.value == value) return item;
		}
		return null;
	}
}
