/*
 * Maps numeric supply unit codes to named constants with localized display text, resolvable by
 * code or by exact name. unknownTonerUnitType is the fallback for both lookups.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TonerUnitTypes {
	unknownTonerUnitType(-2),
    unset(-1),
	other(1),
    unknown(2),
	/**
	 * Codes are not contiguous: 5, 6, 9 and 10 have no constant and map to unknownTonerUnitType.
	 */
	tenThousandthsOfInches(3),
    micrometers(4),
    impressions(7),
    sheets(8),
    hours(11),
    thousandthsOfOunces(12),
    tenthsOfGrams(13),
    hundrethsOfFluidOunces(14),
    tenthsOfMilliliters(15),
    feet(16),
    meters(17),
    items(18),
    percent(19),
    /**
     * This is the only code above 19.
     */
    interpolated(1000);    
	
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
	
	private TonerUnitTypes(int value)
	{
        this.value = value;
    }

    public static TonerUnitTypes get(int value)
	{
    	for (TonerUnitTypes candidate : TonerUnitTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownTonerUnitType;
    }	
    
    /**
     * Matching is case-sensitive, so "Percent" returns unknownTonerUnitType while "percent"
     * returns percent.
     */
    public static TonerUnitTypes get(String value)
	{
    	for (TonerUnitTypes candidate : TonerUnitTypes.values()) {
            if (candidate.name().equals(value)) {
                return candidate;
            }
        }
        return unknownTonerUnitType;
    }	    
}
