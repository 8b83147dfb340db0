/*
 * Maps device category codes to constants. Code 4 has no constant, so get(4) returns Unknown, as
 * does any other code with no match.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DeviceTypes {

	unset(-1),
	Unknown(0),
	NetworkPrinter(1),
	WindowsPC(2),
	LinuxPC(3),
	OtherSNMPEnabled(5),
	KyoLocalAgent(6),
	SCLocalAgent(7),
	;


	private int value;

	private DeviceTypes(int value) {
		this.value = value;
	}

	/**
	 * Sets the code from declaration order; each constant here passes an explicit code instead.
	 */
	private DeviceTypes() {
		value = ordinal();
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public static DeviceTypes get(int value) {
		for (DeviceTypes item : values()) {
			if (item.value == value) return item;
		}
		return Unknown;
	}
}
