/*
 * Maps numeric stacking order codes to named constants with localized display text, and get
 * resolves a code by scanning the constants in order.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum StackingOrderTypes {
	unset(-1),
    unknown(2),
	firstToLast(3),
	lastToFirst(4);
	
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
	
	private StackingOrderTypes(int value)
	{
        this.value = value;
    }

    /**
     * Unmatched codes such as 0, 1 or 5 fall back to unknown, so they cannot be told apart from an
     * explicit code 2.
     */
    public static StackingOrderTypes get(int value)
	{
    	for (StackingOrderTypes candidate : StackingOrderTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknown;
    }	
}
