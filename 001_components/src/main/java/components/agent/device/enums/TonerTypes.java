/*
 * Maps numeric supply type codes to named constants with localized display text, resolvable by
 * code or by case-insensitive name. Both lookups scan the constants in order and fall back to
 * unknownTonerType. The OBJECT shape makes Jackson write each constant as an object of its
 * getters.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TonerTypes {
	/**
	 * Codes 1 to 34 are contiguous. -2 is what both lookups return on a miss, while unset and
	 * unknown come back only for their exact code or name.
	 */
	unknownTonerType(-2),
    unset(-1),
	other(1),
    unknown(2),
	toner(3),
	wasteToner(4),
	ink(5),
	inkCartridge(6),
	inkRibbon(7),
	wasteInk(8),
	opc(9),
	developer(10),
	fuserOil(11),
	solidWax(12),
	ribbonWax(13),
	wasteWax(14),
	fuser(15),
	coronaWire(16),
	fuserOilWick(17),
	cleanerUnit(18),
	fuserCleaningPad(19),
	transferUnit(20),
	tonerCartridge(21),
	fuserOiler(22),
	water(23),
	wasteWater(24),
	glueWaterAdditive(25),
	wastePaper(26),
	bindingSupply(27),
	bandingSupply(28),
	stitchingWire(29),
	shrinkWrap(30),
	paperWrap(31),
	staples(32),
	inserts(33),
	covers(34);
    
    private int value;
    public int getValue() {
		return value;
	}

    public String getName() {
		return name();
	}
	
    private TonerTypes(int value) {
        this.value = value;
    }
    
	public String getDisplayValue()
	{
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

    public static TonerTypes get(int value)
	{
    	for (TonerTypes candidate : TonerTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownTonerType;
    }	
    
    /**
     * Case is ignored, so "TONERCARTRIDGE" finds tonerCartridge; null never matches and yields
     * unknownTonerType.
     */
    public static TonerTypes get(String value)
	{
    	for (TonerTypes candidate : TonerTypes.values()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        return unknownTonerType;
    }	
}
