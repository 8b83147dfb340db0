/*
 * Maps numeric printer status codes to named constants, and get returns unknownPrinterStatus when
 * no constant matches. With the OBJECT shape, Jackson emits value, name and displayValue rather
 * than a bare name.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum PrinterStatus {
	unknownPrinterStatus(-2),
    unset(-1),
	offline(0),
	other(1),
	unknown(2),
	idle(3),
	printing(4),
	warmup(5);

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
	
	private PrinterStatus(int value) {
        this.value = value;
    }

    /**
     * Codes outside -2 to 5, for example 6, fall through the scan to unknownPrinterStatus.
     */
    public static PrinterStatus get(int value) {
    	for (PrinterStatus candidate : PrinterStatus.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownPrinterStatus;
    }	
}
