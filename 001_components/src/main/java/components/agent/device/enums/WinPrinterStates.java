/*
 * Names single-bit printer status flags held as longs, each with localized display text. get
 * resolves a value to a constant by exact equality on the whole number.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum WinPrinterStates {
	/**
	 * The 26 constants each occupy one of bits 0 to 25, exactly once, so every value also fits in
	 * an int despite the long field.
	 */
	PRINTER_STATUS_BUSY(0x00000200),
	PRINTER_STATUS_DOOR_OPEN(0x00400000),
	PRINTER_STATUS_ERROR(0x00000002),
	PRINTER_STATUS_INITIALIZING(0x00008000),
	PRINTER_STATUS_IO_ACTIVE(0x00000100),
	PRINTER_STATUS_MANUAL_FEED(0x00000020),
	PRINTER_STATUS_NOT_AVAILABLE(0x00001000),
	PRINTER_STATUS_NO_TONER(0x00040000),
	PRINTER_STATUS_OFFLINE(0x00000080),
	PRINTER_STATUS_OUTPUT_BIN_FULL(0x00000800),
	PRINTER_STATUS_OUT_OF_MEMORY(0x00200000),
	PRINTER_STATUS_PAGE_PUNT(0x00080000),
	PRINTER_STATUS_PAPER_JAM(0x00000008),
	PRINTER_STATUS_PAPER_OUT(0x00000010),
	PRINTER_STATUS_PAPER_PROBLEM(0x00000040),
	PRINTER_STATUS_PAUSED(0x00000001),
	PRINTER_STATUS_PENDING_DELETION(0x00000004),
	PRINTER_STATUS_POWER_SAVE(0x01000000),
	PRINTER_STATUS_PRINTING(0x00000400),
	PRINTER_STATUS_PROCESSING(0x00004000),
	PRINTER_STATUS_SERVER_OFFLINE(0x02000000),
	PRINTER_STATUS_SERVER_UNKNOWN(0x00800000),
	PRINTER_STATUS_TONER_LOW(0x00020000),
	PRINTER_STATUS_USER_INTERVENTION(0x00100000),
	PRINTER_STATUS_WAITING(0x00002000),
	PRINTER_STATUS_WARMING_UP(0x00010000);

    private long value;
    public long getValue() {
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
    
    private WinPrinterStates(long value)
	{
        this.value = value;
    }

    /**
     * Because matching is exact, a combined mask such as 0x18 (paper jam plus paper out), 0, or
     * any unlisted value returns PRINTER_STATUS_NOT_AVAILABLE. That is the same constant a genuine
     * 0x1000 produces.
     */
    public static WinPrinterStates get(long value)
	{
    	for (WinPrinterStates candidate : WinPrinterStates.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return PRINTER_STATUS_NOT_AVAILABLE;
    }	
}
