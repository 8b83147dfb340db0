/*
 * Lists the interval units a schedule can use, each with an integer value equal to its ordinal,
 * serialized by Jackson as an object.
 */
package components.common.scheduler;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum IntervalUnitEnum {
    Minute,
    Hour,
    Day,
    Week,
    Month;

    private int value = ordinal();

    public int getValue() {
        return this.value;
    }

    public String getDisplayValue() {
        return ThreadLocalizer.getEnumLocalizer().translate(this);
    }

    public String getName() {
        return this.name();
    }

    public static IntervalUnitEnum get(int value) {
        for (IntervalUnitEnum unit : IntervalUnitEnum.values()) {
            if (unit.value == value) {
                return unit;
            }
        }
        // get returns null for any value outside 0 to 4.
        return null;
    }
}
