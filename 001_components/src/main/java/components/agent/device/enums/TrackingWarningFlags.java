/*
 * Defines bit flags for tracking warnings, where each constant's mask comes from its declaration
 * position. getText turns a combined mask into localized lines of text.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.agent.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TrackingWarningFlags {
	/**
	 * Inserting or reordering constants shifts the bit of every later one and changes the meaning
	 * of masks already stored; the last of the 30 uses 1 << 29.
	 */
	Manufacturer,
	Model,
	Hostname,
	IPResolv,
	Toners,
	Mac,
	Counters,
	GenericDefinition,
	SerialNo,
	CountersFax,
	CountersCopies,
	TonerLevels,
	InputTrays,
	InputTrayLevels,
	OutputTrays,
	OutputTrayLevels,
	Covers,
	CoverStates,
	Alerts,
	Status,
	Console,
	DeviceValidate,
	NotScanned,
	NetInterface,
	NoLicense,
	licenseDeactivated,
	pendingSet,
	TonerLevelsInconsistent,
	TonerOrderSupressed,
	TonerChangeSupressed;
	
	// each flag occupies the bit given by its position
	private int value = 1 << ordinal();
	
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name();
	}
	
	public String getDisplayValue() {
        return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	/**
	 * Lines follow declaration order, each ending in CRLF. Flags 5 sets bits 0 and 2 and yields
	 * the texts of Manufacturer and Hostname, while 0 yields an empty string.
	 */
	public static String getText(int flags) {
		String resText = "";
		
		for (TrackingWarningFlags candidate : values()) {
			if ((flags & candidate.value) > 0) {
				resText += candidate.getDisplayValue() + "\r\n";
			}
		}
		
		return resText; 
	}
}
