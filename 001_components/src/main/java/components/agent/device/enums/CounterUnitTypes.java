/*
 * Maps integer counter-unit codes to constants and returns unknownCounterUnit for any code without
 * a constant, such as 10 or 12. getDisplayValue asks the enum localizer from ThreadLocalizer for
 * the label, and the OBJECT shape makes Jackson serialize that label along with the value and
 * name.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum CounterUnitTypes {

	unknownCounterUnit(-2),
	unset(-1),
	other(1),
	unknown(2),
	tenThousandthsOfInches(3),
	micrometers(4),
	characters(5),
	lines(6),
	impressions(7),
	sheets(8),
	dotRow(9),
	hours(11),
	feet(16),
	meters(17)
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

	private CounterUnitTypes(int value) {
		this.value = value;
	}

	public static CounterUnitTypes get(int value) {
		for (CounterUnitTypes item : values()) {
			if (item.value == value) return item;
		}
		return unknownCounterUnit;
	}

}
