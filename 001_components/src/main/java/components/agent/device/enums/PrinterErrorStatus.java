/*
 * Decodes a bit-mask error value into a list of error constants, each gated by a minimum host
 * status. The negative sentinels skip the bit test and come back as single-element lists.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

import java.util.ArrayList;
import java.util.List;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum PrinterErrorStatus {
	unknownErrorStatus(-2, 0),
    unset(-1, 0),
    unknown(0, 0),
    /**
     * The first number is the mask bit and the second is the lowest host status at which that bit
     * is reported.
     */
    lowPaper(0x80, 3),
	noPaper(0x40, 5),
	lowToner(0x20, 3),
	noToner(0x10, 5),
	doorOpen(0x08, 5),
	jammed(0x04, 5),
	offline(0x02, 5),
	serviceRequested(0x01, 3);
	
	public String getDisplayValue(PrinterErrorStatus status)
	{
        return ThreadLocalizer.getEnumLocalizer().translate(status);
	}
	
	private int value;
	public int getValue() {
		return value;
	}

	private int hostStatus;
	public int getStatus() {
		return hostStatus;
	}
	
    public String getName()
	{
		return name();
	}
	
	private PrinterErrorStatus(int value, int hostStatus)
	{
        this.value = value;
        this.hostStatus = hostStatus;
    }

    /**
     * Results keep declaration order. A value of 0, or one with no qualifying bits, yields an
     * empty list, not a list holding unknown.
     */
    public static List<PrinterErrorStatus> get(int value, int hostStatus)
	{
    	List<PrinterErrorStatus> resList = new ArrayList<>();
        if (value == -1) {
           	resList.add(PrinterErrorStatus.unset);
           	return resList;        	
        }
        
        if (value == -2) {
           	resList.add(PrinterErrorStatus.unknownErrorStatus);
           	return resList;        	
        }
        
    	for (PrinterErrorStatus candidate : PrinterErrorStatus.values()) {
    		// Skips the three entries whose values are below 1; unknown's 0, for instance, would
    		// pass the bit test for every input, since x & 0 == 0.
    		if (candidate.value < 1) {
    			continue;
    		}
            // With value 0x44 and hostStatus 3 nothing is added, since noPaper and jammed both
            // need 5. With hostStatus 5 the result is [noPaper, jammed].
            if (
            		((value & candidate.value) == candidate.value)
            		&& (hostStatus >= candidate.hostStatus)
            		) {
                resList.add(candidate);
            }
        }
        return resList;
    }	
}
