/*
 * Decodes a tray status word in two parts: get1 reads the low three bits as a state code, and get2
 * reads bits 3 to 6 as an alert or condition. Both scan the same constants in order.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TrayStatus {
	empty(-2),
	unset(-1),
	availableIdle(0),
	unavailableOnRequest(1),
	availableStandby(2),
	unavailableBroken(3),
	availableActive(4),
	unknown(5),
	availableBusy(6),
    nonCriticalAlerts(8),
    criticalAlerts(16),
    offline(32),
    transitioning(64);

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
	
    private TrayStatus(int value)
	{
        this.value = value;
    }

    /**
     * Input 10 masks to 2 and gives availableStandby, while 7 matches no constant and gives
     * unknown. Negative inputs are looked up unmasked, so -1 gives unset.
     */
    public static TrayStatus get1(int value)
    {
    	int val = 0;
    	if (value < 0) {
    		val = value;
    	} else {
    		val = (value & 0x7);
    	}
    	
    	for (TrayStatus candidate : TrayStatus.values()) {
            if (candidate.value == val) {
                return candidate;
            }
        }
        return unknown;
    }
    
    /**
     * Every negative input, and every word with none of bits 3 to 6 set, becomes -2 and gives
     * empty, so -1 does not give unset here. Input 10 masks to 8 and gives nonCriticalAlerts,
     * while two set bits such as 24 match nothing and also give empty.
     */
    public static TrayStatus get2(int value)
    {
    	int val = 0;
    	if (value < 0) {
    		val = value;
    	} else {
    		val = (value & 0x78);
    	}
    	if (val <= 0) {
    		val = -2;
    	}
    	
    	for (TrayStatus candidate : TrayStatus.values()) {
            if (candidate.value == val) {
                return candidate;
            }
        }
        return empty;
    }
}
