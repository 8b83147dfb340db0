/*
 * Maps threshold kinds 1 to 3 to named constants with localized display text, resolving a code by
 * scanning the constants in order.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ThresholdTypes {
	supplyOrder(1),
	changeRequest(2),
	supplyOrderPack(3);
	
	private int value;
	public int getValue() {
		return value;
	}

	public String getName()
	{
		return name();
	}
	
	public String getDisplayValue()
	{
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	private ThresholdTypes(int value)
	{
        this.value = value;
    }

    /**
     * Unmatched codes such as 0 or 4 resolve to supplyOrder, so callers cannot distinguish them
     * from an explicit 1.
     */
    public static ThresholdTypes get(int value)
	{
    	for (ThresholdTypes candidate : ThresholdTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return supplyOrder;
    }	
}
