/*
 * Maps levels 0 to 3 to named constants with localized display text, and get resolves a level by
 * scanning the constants in order.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SupplyEventLevels {
	none(0),
	colorants(1),
	colorantsOther(2),
	colorantsOtherWaste(3);
	private int value;
	public int getValue() {
		return value;
	}
	public String getName() {
		return name();
	}
	private SupplyEventLevels(int value) {
        this.value = value;
	}
	public String getDisplayValue() {
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}	
    /**
     * Unmatched values, for example -1 or 4, resolve to colorantsOther rather than to none.
     */
    public static SupplyEventLevels get(int value) {
    	for (SupplyEventLevels candidate : SupplyEventLevels.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return colorantsOther;
    }
}
