/*
 * Maps numeric PJL status codes to named constants. get scans the constants in order and falls
 * back to UNKNOWN. Because of the OBJECT shape, Jackson writes each constant as an object built
 * from its getters rather than as a bare name.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

/**
 * PJL status codes
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum PJLStatusCodes {
	UNKNOWN(-1),
    ONLINE(10001),
    OFFLINE(10002),
    TONERLOW(10006),
    BUSY(10023),
    POWERSAFE(35078);
	
	private int value;
    public int getValue() {
		return value;
	}

    public String getName() {
		return name();
	}
	
	public String getDisplayValue()
	{
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	private PJLStatusCodes(int value) {
        this.value = value;
    }

    /**
     * A code with no constant, such as 10005, resolves to UNKNOWN, the same result as passing -1.
     */
    public static PJLStatusCodes get(int value) {
    	for (PJLStatusCodes candidate : PJLStatusCodes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return UNKNOWN;
    }	
}
